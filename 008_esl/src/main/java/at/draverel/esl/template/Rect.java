/*
 * Describes a rectangle element by position, size, fill colour, border width, border colour and
 * border style, a fill flag, and optional rounded corners. Rounded corners are given as a radius
 * plus a set of corners, which are turned into bit flags. RectangleRenderingElement reads these
 * values through the getters and picks its drawing path from them.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.image.BorderStyle;
import at.draverel.toolkit.image.RoundedCorner;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

@TemplateElementType(type = TemplateNode.RECT)
public class Rect extends Element implements DrawingElement
{
	private final Rectangle bounds;

	private final Color color;

	private RectangleRenderingElement renderingElement;

	private final int border;

	private final boolean fill;

	private final Color borderColor;

	private int cornerRadius;

	private int flags;

	private final BorderStyle borderStyle;

	/**
	 * Every option read below must be in the map, because each lookup is dereferenced directly.
	 * Only X, Y, WIDTH and HEIGHT are listed by getRequiredAttributes.
	 */
	public Rect(final Map<String, Option<?>> options) throws OptionException
	{
		super(options);
		this.color = (Color) options.get(Attribute.COLOR.getKey()).get();
		this.border = (int) options.get(Attribute.BORDER.getKey()).get();
		this.borderColor = (Color) options.get(Attribute.BORDER_COLOR.getKey()).get();
		this.fill = (boolean) options.get(Attribute.FILL.getKey()).get();
		this.borderStyle = (BorderStyle) options.get(Attribute.BORDER_STYLE.getKey()).get();
		final int xPos = (int) options.get(Attribute.X.getKey()).get();
		final int yPos = (int) options.get(Attribute.Y.getKey()).get();
		final int width = (int) options.get(Attribute.WIDTH.getKey()).get();
		final int height = (int) options.get(Attribute.HEIGHT.getKey()).get();
		this.cornerRadius = (int) options.get(Attribute.CORNER_RADIUS.getKey()).get();
		// RoundedCorner.calculateFlags condenses the configured corner list into one int. The
		// renderer draws rounded corners when this value and the radius are both positive.
		this.flags = RoundedCorner.calculateFlags((Object[]) options.get(Attribute.ROUNDED_CORNERS.getKey()).get());
		// The bounds are built once here, and getBounds returns this same object each time the
		// renderer reads it.
		this.bounds = new Rectangle(xPos, yPos, width, height);
		this.renderingElement = new RectangleRenderingElement(this);
	}

	public Collection<Attribute> getRequiredAttributes()
	{
		return Arrays.asList(Attribute.X, Attribute.Y, Attribute.WIDTH, Attribute.HEIGHT);
	}

	@Override
	public RenderingElement getRenderingElement()
	{
		return this.renderingElement;
	}

	@Override
	public Color getColor()
	{
		return this.color;
	}

	@Override
	public Rectangle getBounds()
	{
		return this.bounds;
	}

	public int getBorder()
	{
		return this.border;
	}

	/**
	 * A border width of zero or less counts as no border.
	 */
	public boolean hasBorder()
	{
		return this.border > 0;
	}

	public Color getBorderColor()
	{
		return this.borderColor;
	}

	public BorderStyle getBorderStyle()
	{
		return this.borderStyle;
	}

	public boolean isFilled()
	{
		return this.fill;
	}

	public int getCornerRadius()
	{
		return this.cornerRadius;
	}

	/**
	 * Returns the flag int, not a count of corners.
	 */
	public int getRoundedCorners()
	{
		return this.flags;
	}

}
