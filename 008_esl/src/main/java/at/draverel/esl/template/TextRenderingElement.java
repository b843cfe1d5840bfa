package at.draverel.esl.template;

import java.awt.Rectangle;

/**
 * A {@link TextRenderingElement} is responsible for holding and rendering textual content.
 *
 */
public interface TextRenderingElement extends RenderingElement {

    /**
     * Gets the calculated alignment bounds.
     *
     * @return the alignment bounds.
     */
    public Rectangle getAlignmentBounds();
}
