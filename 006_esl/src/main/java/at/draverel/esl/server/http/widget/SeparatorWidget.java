/*
 * Widget without data: reload does nothing, and toXML only appends one empty "separator-widget"
 * element to the given root.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.toolkit.xml.SerializeException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SeparatorWidget implements WidgetInterface {
    @Override
    public void reload() {

    }

    @Override
    public void toXML(Document document, Element root) throws SerializeException {
        final Element separatorWidgetElement = document.createElement("separator-widget");
        root.appendChild(separatorWidgetElement);
    }
}
