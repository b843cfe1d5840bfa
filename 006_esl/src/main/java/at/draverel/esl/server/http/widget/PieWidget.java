/*
 * Base for widgets that draw named integer values as a 512x512 pie chart image and write it, with
 * a legend, into XML. Subclasses fill the three parallel maps through addValue, set the total
 * through setMaxValue and call reloadBase64String to draw the chart. toXML emits nothing until
 * that image exists. clearValues empties the maps but leaves the total and the last image in
 * place, so a stale chart remains until the next redraw.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.Pair;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.text.PercentageFormatter;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class PieWidget implements WidgetInterface {

    private static final int PIE_CHART_HEIGHT = 512;
    private static final int PIE_CHART_WIDTH = 512;

    /**
     * Total written as the XML total attribute and used as the denominator of each field's
     * percentage; it is not passed to the drawing call.
     */
    private int maxValue;
    /**
     * The three maps share the same keys and keep insertion order, so legend fields and pie slices
     * follow the order of addValue calls. Adding a name again replaces its entries but keeps its
     * original position.
     */
    private final Map<String, Integer> values;
    private final Map<String, PieColor> colors;
    private final Map<String, String> descriptions;
    private final String id;

    private String base64String;

    public enum PieColor {
        GREEN1(new Color(0, 187, 49)),
        GREEN2(new Color(50, 200, 90)),
        GREEN3(new Color(102, 214, 131)),
        GREEN4(new Color(153, 227, 172)),
        GREEN5(new Color(204, 241, 213)),
        RED(new Color(255, 85, 85)),
        BLUE(new Color(0, 187, 255)),
        ORANGE(new Color(255, 187, 0)),
        GRAY(new Color(170, 170, 170));

        private final Color color;

        PieColor(Color color) {
            this.color = color;
        }

        public Color getColor() {
            return color;
        }

        @Override
        public String toString() {
            // getRGB packs alpha into the top byte, so for these opaque colors the hex string has
            // eight digits and the first two are dropped: GREEN1 gives ff00bb31, written as
            // #00bb31.
            return String.format("#%s", Integer.toHexString(getColor().getRGB()).substring(2));
        }
    }

    public PieWidget(String id) {
        this.id = id;
        values = new LinkedHashMap<String, Integer>();
        colors = new LinkedHashMap<String, PieColor>();
        descriptions = new LinkedHashMap<String, String>();
    }

    protected void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    protected void addValue(String name, int value, PieColor color, String description) {
        values.put(name, value);
        colors.put(name, color);
        descriptions.put(name, description);
    }

    protected void clearValues() {
        values.clear();
        colors.clear();
        descriptions.clear();
    }

    @Override
    public void toXML(Document document, Element root) throws SerializeException {
        // Without a drawn image the whole widget element is left out, not just the image
        // attribute.
        if (base64String == null || base64String.isEmpty()) {
            return;
        }
        Element widgetElement = document.createElement("pie-widget");
        widgetElement.setAttribute("title", getTitle());
        widgetElement.setAttribute("id", id);

        widgetElement.setAttribute("image", base64String);
        widgetElement.setAttribute("total", Integer.toString(maxValue));

        for (Map.Entry<String, Integer> entry : values.entrySet()) {
            Element fieldElement = document.createElement("field");
            fieldElement.setAttribute("name", entry.getKey());
            fieldElement.setAttribute("description", descriptions.get(entry.getKey()));
            fieldElement.setAttribute("value", String.valueOf(entry.getValue()));
            fieldElement.setAttribute("color", colors.get(entry.getKey()).toString());
            fieldElement.setAttribute("percentage", PercentageFormatter.format(entry.getValue(), maxValue));
            widgetElement.appendChild(fieldElement);
        }

        root.appendChild(widgetElement);
    }

    protected void reloadBase64String() throws SerializeException {
        Collection<Pair<Double, Color>> slices = new ArrayList<Pair<Double, Color>>(values.size());
        for (Map.Entry<String, Integer> entry : values.entrySet()) {
            slices.add(new Pair<Double, Color>(Double.valueOf(entry.getValue()), colors.get(entry.getKey()).getColor()));
        }
        BufferedImage bufferedImage = new BufferedImage(PIE_CHART_WIDTH, PIE_CHART_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = bufferedImage.createGraphics();
        Rectangle rectangle = new Rectangle(PIE_CHART_WIDTH, PIE_CHART_HEIGHT);
        ImageUtils.drawPie(graphics, rectangle, slices);
        // The encoded image is kept for later toXML calls until the next redraw.
        base64String = ImageSerializer.toBase64String(bufferedImage);
    }

    protected abstract String getTitle();
}
