/*
 * Describes an ellipse on a template. The constructor reads colour, border, fill and geometry from
 * the option map, then creates the rendering element bound to this instance. ESLImage later asks
 * that element to draw the ellipse at these bounds.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.image.BorderStyle;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.awt.Paint;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Drawing element for ellipses and circles.
 */
@TemplateElementType(type = TemplateNode.ELLIPSE)
public class Ellipse extends Element implements DrawingElement {
	
	private Paint color;
	private Integer border;
	private Paint borderColor;
    private Boolean fill;
    private Rectangle bounds;
    private EllipseRenderingElement renderingElement;
    private BorderStyle borderStyle;

	public Ellipse(Map<String, Option<?>> options) throws OptionException {
        super(options);
        
        // Each value is looked up by attribute key and cast. A missing key makes the map return
        // null and throws NullPointerException; a value of the wrong type throws
        // ClassCastException.
        color = (Paint) options.get(Attribute.COLOR.getKey()).get();
        border = (Integer) options.get(Attribute.BORDER.getKey()).get();
        borderColor = (Paint) options.get(Attribute.BORDER_COLOR.getKey()).get();
        borderStyle = (BorderStyle) options.get(Attribute.BORDER_STYLE.getKey()).get();
        fill = (Boolean) options.get(Attribute.FILL.getKey()).get();
        int xPos = (int) options.get(Attribute.X.getKey()).get();
        int yPos = (int) options.get(Attribute.Y.getKey()).get();
        int width = (int) options.get(Attribute.WIDTH.getKey()).get();
        int height = (int) options.get(Attribute.HEIGHT.getKey()).get();
        // The bounds are in template coordinates, because the rendering element draws onto a
        // canvas the size of the whole template.
        bounds = new Rectangle(xPos, yPos, width, height);
        
        // Built last, so it sees a fully initialised ellipse.
        renderingElement = new EllipseRenderingElement(this);
    }
	
	@Override
    public RenderingElement getRenderingElement() {
        return renderingElement;
    }
	
	@Override
	public Paint getColor() {
		return color;
	}
	
	@Override
    public Rectangle getBounds() {
        return bounds;
    }
	
	public int getBorder() {
		return border;
	}
	
	public BorderStyle getBorderStyle() {
		return borderStyle;
	}

	public boolean hasBorder() {
		// Zero or a negative width means no border; a null border would throw when unboxed.
		return border > 0;
	}
	
	public Paint getBorderColor() {
		return borderColor;
	}
	
	public boolean isFilled() {
		// A null fill option throws here when unboxed.
		return fill;
	}

	public Collection<Attribute> getRequiredAttributes() {
		// Only position and size are listed as required.
		return Arrays.asList(Attribute.X, Attribute.Y, Attribute.WIDTH, Attribute.HEIGHT);
	}

}
