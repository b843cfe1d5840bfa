/*
 * Contract for widgets that can be reloaded and written as XML under a DOM element.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.toolkit.xml.SerializeException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface WidgetInterface {

    public void reload();
    public void toXML(Document document, Element rootElement) throws SerializeException;

}
