/*
 * Draws an Ellipse onto a new ARGB canvas of the full template size. The interior is filled if
 * requested, and the outline is drawn afterwards in the border colour, so it sits on top of the
 * fill.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.image.ImageUtils;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

public class EllipseRenderingElement implements RenderingElement {
	
	private final Ellipse ellipse;
	
	public EllipseRenderingElement(Ellipse ellipse) {
		this.ellipse = ellipse;
	}

	@Override
	public RenderingResult render(int maxWidth, int maxHeight, boolean verbose) {
		ExecutionStatus status = new ExecutionStatus();
        // The canvas spans the whole template, so the ellipse stays at its template coordinates
        // when ESLImage overlays it at 0,0.
        BufferedImage image = ImageUtils.createImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setPaint(ellipse.getColor());
        Rectangle bounds = ellipse.getBounds();
        Ellipse2D.Float ellipse2d = new Ellipse2D.Float(bounds.x, bounds.y, bounds.width, bounds.height);
        if (ellipse.isFilled()) {
            graphics.fill(ellipse2d);
        }
        graphics.setPaint(ellipse.getBorderColor());
        // Without a border, a 1-pixel outline is still drawn in the border colour.
        graphics.setStroke(ellipse.hasBorder() ? ellipse.getBorderStyle().getStroke(ellipse.getBorder()) : new BasicStroke(1));
        graphics.draw(ellipse2d);
        graphics.dispose();
        // The result always reports success with an empty status, and its bounds are the ellipse's
        // integer bounding box.
        return new RenderingResult(image, status, ellipse2d.getBounds(), true);
	}

}
