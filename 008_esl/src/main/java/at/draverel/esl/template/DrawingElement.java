/*
 * Pairs a rendering element with the paint and bounds used to draw it.
 */
package at.draverel.esl.template;

import java.awt.Paint;
import java.awt.Rectangle;

public interface DrawingElement {

    public RenderingElement getRenderingElement();

    public Paint getColor();

    public Rectangle getBounds();

}
