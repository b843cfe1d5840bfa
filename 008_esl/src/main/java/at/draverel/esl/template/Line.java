/*
 * Describes a straight line element by its two end points, thickness and colour, and works out
 * once the rectangle it occupies. LineRenderingElement reads these values back through the getters
 * to draw the line.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

@TemplateElementType(type = TemplateNode.LINE)
public class Line extends Element implements DrawingElement
{
	private final Rectangle bounds;

	private final int xFrom, yFrom, xTo, yTo;

	private final int thickness;

	private final Color color;

	private final RenderingElement renderingElement;

	/**
	 * Every option read here, including thickness and colour, must be present in the map, because
	 * each lookup calls get() on the result directly. A value of the wrong type fails its cast.
	 */
	public Line(final Map<String, Option<?>> options) throws OptionException
	{
		super(options);
		this.xFrom = (int) options.get(Attribute.X_FROM.getKey()).get();
		this.yFrom = (int) options.get(Attribute.Y_FROM.getKey()).get();
		this.xTo = (int) options.get(Attribute.X_TO.getKey()).get();
		this.yTo = (int) options.get(Attribute.Y_TO.getKey()).get();
		this.thickness = (int) options.get(Attribute.THICKNESS.getKey()).get();
		this.color = (Color) options.get(Attribute.COLOR.getKey()).get();
		this.renderingElement = new LineRenderingElement(this);
		// The bounds cover only the two end points, so a purely horizontal or vertical line would
		// have a zero extent on one side; that side is widened to the thickness. Example: (10,20)
		// to (50,20) with thickness 3 gives x 10, y 20, width 40, height 3.
		this.bounds = new Line2D.Double(this.xFrom, this.yFrom, this.xTo, this.yTo).getBounds();
		if (this.bounds.height == 0)
		{
			this.bounds.height = this.thickness;
		}
		if (this.bounds.width == 0)
		{
			this.bounds.width = this.thickness;
		}
	}

	public Collection<Attribute> getRequiredAttributes()
	{
		return Arrays.asList(Attribute.X_FROM, Attribute.X_TO, Attribute.Y_FROM, Attribute.Y_TO);
	}

	@Override
	public RenderingElement getRenderingElement()
	{
		return this.renderingElement;
	}

	public int getXFrom()
	{
		return this.xFrom;
	}

	public int getYFrom()
	{
		return this.yFrom;
	}

	public int getXTo()
	{
		return this.xTo;
	}

	public int getYTo()
	{
		return this.yTo;
	}

	public int getThickness()
	{
		return this.thickness;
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
}
