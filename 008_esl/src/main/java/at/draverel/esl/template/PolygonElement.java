/*
 * Builds a polygon element from a list of points plus fill colour, border width, border colour,
 * border style and a fill flag. The points become one java.awt.Polygon. Both getBounds and
 * PolygonRenderingElement use that polygon, so the drawn shape and the reported bounds always
 * agree.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.image.BorderStyle;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

@TemplateElementType(type = TemplateNode.POLYGON)
public class PolygonElement extends Element implements PolygonDrawingElement
{

	private Color color;

	private Integer border;

	private Color borderColor;

	private Boolean fill;

	private Polygon polygon;

	private PolygonRenderingElement renderingElement;

	private BorderStyle borderStyle;

	/**
	 * Each option read here must be present in the map, because every lookup is dereferenced
	 * directly.
	 */
	public PolygonElement(final Map<String, Option<?>> options) throws OptionException
	{
		super(options);
		this.color = (Color) options.get(Attribute.COLOR.getKey()).get();
		this.border = (Integer) options.get(Attribute.BORDER.getKey()).get();
		this.borderColor = (Color) options.get(Attribute.BORDER_COLOR.getKey()).get();
		this.borderStyle = (BorderStyle) options.get(Attribute.BORDER_STYLE.getKey()).get();
		this.fill = (Boolean) options.get(Attribute.FILL.getKey()).get();
		// Splits the points into parallel x and y arrays, as Polygon expects. Example: (0,0),
		// (10,0) and (5,8) give x [0,10,5] and y [0,0,8], and getBounds then reports x 0, y 0,
		// width 10, height 8.
		final Point[] pointsArray = (Point[]) options.get(Attribute.POINTS.getKey()).get();
		final int[] xPositions = new int[pointsArray.length];
		final int[] yPositions = new int[pointsArray.length];
		for (int index = 0; index < pointsArray.length; index++)
		{
			xPositions[index] = pointsArray[index].x;
			yPositions[index] = pointsArray[index].y;
		}
		this.polygon = new Polygon(xPositions, yPositions, xPositions.length);
		this.renderingElement = new PolygonRenderingElement(this);
	}

	@Override
	public RenderingElement getRenderingElement()
	{
		return this.renderingElement;
	}

	@Override
	public Polygon getPolygon()
	{
		return this.polygon;
	}

	@Override
	public Color getColor()
	{
		return this.color;
	}

	@Override
	public Rectangle getBounds()
	{
		return this.polygon.getBounds();
	}

	public Collection<Attribute> getRequiredAttributes()
	{
		return Arrays.asList(Attribute.POINTS);
	}

	@Override
	public int getBorder()
	{
		return this.border;
	}

	@Override
	public BorderStyle getBorderStyle()
	{
		return this.borderStyle;
	}

	/**
	 * A border of zero or less counts as no border. The renderer then still outlines the polygon,
	 * using a one-pixel stroke.
	 */
	@Override
	public boolean hasBorder()
	{
		return this.border > 0;
	}

	@Override
	public Color getBorderColor()
	{
		return this.borderColor;
	}

	@Override
	public boolean isFilled()
	{
		return this.fill;
	}
}
