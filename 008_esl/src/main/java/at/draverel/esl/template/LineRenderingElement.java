/*
 * Draws a Line onto a new ARGB image of the full requested size, using the line's absolute
 * coordinates, its thickness as the stroke width and its colour. It returns a successful result
 * that carries the line's precomputed bounds.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.image.ImageUtils;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class LineRenderingElement implements RenderingElement
{

	private final Line line;

	public LineRenderingElement(final Line line)
	{
		this.line = line;
	}

	@Override
	public RenderingResult render(final int maxWidth, final int maxHeight, final boolean propagateStatus)
	{
		final ExecutionStatus status = new ExecutionStatus();
		final BufferedImage image = ImageUtils.createImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D graphics = image.createGraphics();
		graphics.setStroke(new BasicStroke(this.line.getThickness()));
		graphics.setColor(this.line.getColor());
		graphics.drawLine(this.line.getXFrom(), this.line.getYFrom(), this.line.getXTo(), this.line.getYTo());
		// Releases the graphics context once drawing is done, before the image is handed out in
		// the result.
		graphics.dispose();
		return new RenderingResult(image, status, this.line.getBounds(), true);
	}

}
