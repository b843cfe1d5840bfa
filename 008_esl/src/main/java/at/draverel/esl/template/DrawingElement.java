package at.draverel.esl.template;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * An element drawn in one color within given bounds, backed by a rendering element.
 */
public interface DrawingElement {

    public RenderingElement getRenderingElement();

    public Color getColor();

    public Rectangle getBounds();

}
