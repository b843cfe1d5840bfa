/*
 * Builds a triangle template element from a map of parsed options: its colour, border width,
 * border colour and style, fill flag and three vertex coordinates. The six coordinates become a
 * java.awt.Polygon, which supplies the shape and its bounds. A PolygonRenderingElement wrapping
 * this element is returned as the renderer. The getters expose the stored values through the
 * PolygonDrawingElement interface.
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
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

@TemplateElementType(type = TemplateNode.TRIANGLE)
public class Triangle extends Element implements PolygonDrawingElement {

    private final Color color;
    private final Integer border;
    private final Color borderColor;
    private final Boolean fill;
    private final int[] xPositions;
    private final int[] yPositions;
    private final Polygon polygon;
    private PolygonRenderingElement renderingElement;
    private BorderStyle borderStyle;

    public Triangle(final Map<String, Option<?>> options)
            throws OptionException {
        super(options);
        // Each value is fetched by its attribute key and cast to the expected type, so the option
        // must exist and hold that type or the constructor fails at runtime.
        this.color = (Color) options.get(Attribute.COLOR.getKey()).get();
        this.border = (Integer) options.get(Attribute.BORDER.getKey()).get();
        this.borderColor = (Color) options.get(Attribute.BORDER_COLOR.getKey()).get();
        this.borderStyle = (BorderStyle) options.get(Attribute.BORDER_STYLE.getKey()).get();
        this.fill = (Boolean) options.get(Attribute.FILL.getKey()).get();
        // Unboxing to int means a null coordinate value throws a NullPointerException here.
        int x1 = (Integer) options.get(Attribute.X1.getKey()).get();
        int x2 = (Integer) options.get(Attribute.X2.getKey()).get();
        int x3 = (Integer) options.get(Attribute.X3.getKey()).get();
        int y1 = (Integer) options.get(Attribute.Y1.getKey()).get();
        int y2 = (Integer) options.get(Attribute.Y2.getKey()).get();
        int y3 = (Integer) options.get(Attribute.Y3.getKey()).get();
        this.xPositions = new int[] { x1, x2, x3 };
        this.yPositions = new int[] { y1, y2, y3 };
        this.polygon = new Polygon(xPositions, yPositions, 3);
        // Created last so that every field is already assigned when this element is handed to the
        // renderer.
        this.renderingElement = new PolygonRenderingElement(this);
    }

    @Override
    public RenderingElement getRenderingElement() {
        return renderingElement;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public Rectangle getBounds() {
        // Smallest rectangle enclosing the vertices, e.g. (0,0), (10,0), (5,8) gives x 0, y 0,
        // width 10, height 8.
        return polygon.getBounds();
    }

    @Override
    public Polygon getPolygon() {
        return polygon;
    }

    /**
     * Only the six vertex coordinates are listed; colour, border and fill are not required.
     */
    public Collection<Attribute> getRequiredAttributes() {
        return Arrays.asList(Attribute.X1, Attribute.Y1, Attribute.X2, Attribute.Y2, Attribute.X3, Attribute.Y3);
    }

    @Override
    public int getBorder() {
        return border;
    }

    @Override
    public boolean hasBorder() {
        // A zero or negative width counts as no border.
        return (border > 0);
    }

    @Override
    public Color getBorderColor() {
        return borderColor;
    }

    @Override
    public boolean isFilled() {
        return fill;
    }

    @Override
    public BorderStyle getBorderStyle() {
        return borderStyle;
    }
}
