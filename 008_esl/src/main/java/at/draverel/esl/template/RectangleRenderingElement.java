/*
 * Draws a Rect into a full-size ARGB image at its absolute coordinates, choosing between a rounded
 * shape and a plain rectangle. It then returns the rectangle's bounds as the area of the result.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.image.RoundedRectangle;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class RectangleRenderingElement implements RenderingElement
{

	private final Rect rectangle;

	public RectangleRenderingElement(final Rect rectangle)
	{
		this.rectangle = rectangle;
	}

	@Override
	public RenderingResult render(final int maxWidth, final int maxHeight, final boolean propagateStatus)
	{
		final ExecutionStatus status = new ExecutionStatus();
		final BufferedImage image = ImageUtils.createImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D graphics = image.createGraphics();
		graphics.setColor(this.rectangle.getColor());
		// Rounded drawing needs both a positive radius and at least one corner flag. For example,
		// radius 5 with flags 0 falls through to the plain rectangle path.
		if (this.rectangle.getCornerRadius() > 0 && this.rectangle.getRoundedCorners() > 0)
		{
			final RoundedRectangle roundRectangle = new RoundedRectangle(this.rectangle.getBounds().x, this.rectangle.getBounds().y, this.rectangle.getBounds().width, this.rectangle.getBounds().height, this.rectangle.getCornerRadius(), this.rectangle.getRoundedCorners());
			if (this.rectangle.isFilled())
			{
				graphics.fill(roundRectangle.getShape());
			}
			// The graphics context is released before drawBorder, which is given the image rather
			// than this context. On this path the outline is drawn whether or not a border width
			// is set, with a one-pixel stroke when none is set.
			graphics.dispose();
			ImageUtils.drawBorder(image, roundRectangle.getShape(), this.rectangle.getBorderColor(), this.rectangle.hasBorder() ? this.rectangle.getBorderStyle().getStroke(this.rectangle.getBorder()) : new BasicStroke(1f));
		}
		else
		{
			if (this.rectangle.isFilled())
			{
				graphics.fillRect(this.rectangle.getBounds().x, this.rectangle.getBounds().y, this.rectangle.getBounds().width, this.rectangle.getBounds().height);
				// A filled plain rectangle gets an outline only when it has a positive border
				// width.
				if (this.rectangle.hasBorder())
				{
					ImageUtils.drawBorder(image, this.rectangle.getBounds().x, this.rectangle.getBounds().y, this.rectangle.getBounds().width, this.rectangle.getBounds().height, this.rectangle.getBorderColor(), this.rectangle.hasBorder() ? this.rectangle.getBorderStyle().getStroke(this.rectangle.getBorder()) : new BasicStroke(1f));
				}
			}
			else
			{
				// An unfilled plain rectangle always gets an outline, one pixel wide when no
				// border width is set; without it nothing would be drawn.
				ImageUtils.drawBorder(image, this.rectangle.getBounds().x, this.rectangle.getBounds().y, this.rectangle.getBounds().width, this.rectangle.getBounds().height, this.rectangle.getBorderColor(), this.rectangle.hasBorder() ? this.rectangle.getBorderStyle().getStroke(this.rectangle.getBorder()) : new BasicStroke(1f));
			}
			graphics.dispose();
		}
		return new RenderingResult(image, status, this.rectangle.getBounds(), true);
	}

}
