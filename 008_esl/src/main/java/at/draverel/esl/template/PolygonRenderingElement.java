/*
 * Renders any PolygonDrawingElement into a full-size ARGB image at its absolute coordinates and
 * reports the polygon's bounds.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.image.ImageUtils;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class PolygonRenderingElement implements RenderingElement
{

	private final PolygonDrawingElement polygonElement;

	public PolygonRenderingElement(final PolygonDrawingElement polygonElement)
	{
		this.polygonElement = polygonElement;
	}

	@Override
	public RenderingResult render(final int maxWidth, final int maxHeight, final boolean propagateStatus)
	{
		final ExecutionStatus status = new ExecutionStatus();
		final BufferedImage image = ImageUtils.createImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D graphics = image.createGraphics();
		graphics.setPaint(this.polygonElement.getColor());
		// The fill is painted first, so the outline drawn afterwards lies on top of its edge.
		if (this.polygonElement.isFilled())
		{
			graphics.fillPolygon(this.polygonElement.getPolygon());
		}
		graphics.setColor(this.polygonElement.getBorderColor());
		// The outline is always drawn in the border colour. It uses the border style's stroke when
		// the width is positive and a one-pixel stroke otherwise.
		graphics.setStroke(this.polygonElement.hasBorder() ? this.polygonElement.getBorderStyle().getStroke(this.polygonElement.getBorder()) : new BasicStroke(1f));
		graphics.drawPolygon(this.polygonElement.getPolygon());
		graphics.dispose();
		return new RenderingResult(image, status, this.polygonElement.getBounds(), true);
	}

}
