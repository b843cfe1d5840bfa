/*
 * Base for widgets drawn as labelled bars: a subclass calls clearValues, then setMaxValue and
 * addValue, and toXML writes one bar-widget element with one field per value, carrying its colour,
 * link and percentage of the maximum. The three maps share the same name keys and are kept in step
 * by addValue and clearValues.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.toolkit.text.PercentageFormatter;
import at.draverel.toolkit.xml.SerializeException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class BarWidget
        implements WidgetInterface {

    public enum BarColor {
        GREEN("#5f5"), RED("#f55"), BLUE("#0bf"), ORANGE("#fb0"), GRAY("#aaa");

        private final String color;

        private BarColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    /**
     * Stays 0 until setMaxValue is called and is the denominator of every field's percentage.
     */
    private int maxValue;

    /**
     * LinkedHashMap keeps insertion order, which fixes field order and numbering; re-adding an
     * existing name overwrites its value, colour and url but keeps its first position.
     */
    private final Map<String, Integer> values;
    private final Map<String, BarColor> colors;
    private final Map<String, String> urls;

    private final String id;

    public BarWidget(String id) {
        this.id = id;
        values = new LinkedHashMap<String, Integer>();
        colors = new HashMap<String, BarColor>();
        urls = new HashMap<String, String>();
    }

    protected abstract String getTitle();

    protected void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    protected void addValue(String name, int value, BarColor color, String url) {
        values.put(name, value);
        colors.put(name, color);
        urls.put(name, url);
    }

    protected void clearValues() {
        values.clear();
        colors.clear();
        urls.clear();
    }

    public void toXML(Document document, Element root) throws SerializeException {

        Element widgetElement = document.createElement("bar-widget");
        widgetElement.setAttribute("title", getTitle());
        widgetElement.setAttribute("id", id);

        // Counts distinct names, since a duplicate name replaced the earlier entry.
        widgetElement.setAttribute("total", Integer.toString(values.size()));

        // This local counter shadows the id field, which was already written above; fields get
        // 1-based ids in map order, e.g. three values become 1, 2 and 3.
        int id = 1;
        for (Map.Entry<String, Integer> entry : values.entrySet()) {

            Element fieldElement = document.createElement("field");

            fieldElement.setAttribute("name", entry.getKey());
            fieldElement.setAttribute("value", String.valueOf(entry.getValue()));
            fieldElement.setAttribute("id", String.valueOf(id));
            fieldElement.setAttribute("color", colors.get(entry.getKey()).getColor());
            fieldElement.setAttribute("url", urls.get(entry.getKey()));

            final String percentage = PercentageFormatter.format(entry.getValue(), maxValue);
            fieldElement.setAttribute("percentage", percentage);

            widgetElement.appendChild(fieldElement);
            id++;
        }

        root.appendChild(widgetElement);
    }
}
