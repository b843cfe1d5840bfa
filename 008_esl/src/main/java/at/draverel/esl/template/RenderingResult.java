/*
 * Carries the outcome of one render call: the image, its execution status, the area it covers and
 * a success flag. Only the image can be replaced afterwards.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.ExecutionStatus;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class RenderingResult
{

	private BufferedImage image;

	private ExecutionStatus status;

	private final Rectangle bounds;

	private final boolean successful;

	public RenderingResult(final BufferedImage image, final ExecutionStatus status, final Rectangle bounds, final boolean successful)
	{
		this.image = image;
		this.status = status;
		this.bounds = bounds;
		this.successful = successful;
	}

	public RenderingResult(final BufferedImage image, final ExecutionStatus status, final boolean successful)
	{
		// Without explicit bounds, the whole image at the origin is used; a 200 by 100 image gives
		// (0,0,200,100). The image must not be null here.
		this(image, status, new Rectangle(image.getWidth(), image.getHeight()), successful);
	}

	public BufferedImage getImage()
	{
		return this.image;
	}

	public void setImage(final BufferedImage image)
	{
		this.image = image;
	}

	public ExecutionStatus getStatus()
	{
		return this.status;
	}

	public Rectangle getBounds()
	{
		return this.bounds;
	}

	public boolean isSuccessful()
	{
		return this.successful;
	}
}
