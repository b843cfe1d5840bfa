/*
 * Keeps an ordered set of text key/value fields, plus optional URLs per key, and writes them into
 * a DOM tree as one "text-widget" element with a "field" child for each entry. Subclasses fill the
 * fields through the protected helpers and supply the title. toXML reads both maps and adds a url
 * attribute only where a URL was stored under the same key as a field.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.toolkit.xml.SerializeException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class TextBasedWidget implements WidgetInterface {

    private final String widgetId;
    private final Map<String, String> fields;

    private final Map<String, String> urls;

    public TextBasedWidget(String widgetId) {
        this.widgetId = widgetId;
        // Insertion order sets the order in which fields are serialized; putting an existing key
        // again replaces its value but keeps its original position.
        fields = new LinkedHashMap<String, String>();
        urls = new HashMap<String, String>();
    }

    @Override
    public void toXML(Document document, Element root) throws SerializeException {
        // With no fields, nothing is appended, not even an empty element, so URLs on their own
        // produce no output.
        if (fields.size() > 0) {
            Element textWidgetElement = document.createElement("text-widget");
            textWidgetElement.setAttribute("id", widgetId);
            textWidgetElement.setAttribute("title", getWidgetTitle());

            for (Map.Entry<String, String> entry : fields.entrySet()) {
                Element fieldElement = document.createElement("field");
                fieldElement.setAttribute("key", entry.getKey());
                fieldElement.setAttribute("value", entry.getValue());

                if (urls.containsKey(entry.getKey())) {
                    fieldElement.setAttribute("url", urls.get(entry.getKey()));
                }

                textWidgetElement.appendChild(fieldElement);
            }

            root.appendChild(textWidgetElement);
        }
    }

    protected void addUrl(String key, String url) {
        urls.put(key, url);
    }

    protected void addField(String key, String value) {
        fields.put(key, value);
    }

    /**
     * Only the field is removed; a URL stored under the same key stays and is attached again if
     * that key is re-added.
     */
    protected void removeField(String key) {
        fields.remove(key);
    }

    /**
     * Both maps are emptied here, unlike removeField, so no URLs carry over after a reset.
     */
    protected void clearFields() {
        fields.clear();
        urls.clear();
    }

    protected boolean containsKey(String key) {
        return fields.containsKey(key);
    }

    public String getWidgetId() {
        return widgetId;
    }

    public int getFieldCount() {
        return fields.size();
    }

    public abstract String getWidgetTitle();

}
