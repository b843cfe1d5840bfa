/*
 * Wraps one CSV record, given as its list of field strings, in a Record document with one Field
 * element per value. Each Field carries its zero-based position as the index attribute and the
 * value as text, so ["a","b"] gives index 0 holding a and index 1 holding b.
 */
package at.draverel.esl.xml;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CSVRecordXMLSerializer {

    private final XMLToolkit toolkit;

    public CSVRecordXMLSerializer() throws InitializationException {
        this.toolkit = new XMLToolkit();
    }

    public Document toXML(final List<String> strings) {

        final Document document = this.toolkit.newDocument();

        final Element root = document.createElement("Record");

        for (int i = 0; i < strings.size(); i++) {
            final Element field = document.createElement("Field");
            field.setAttribute("index", String.valueOf(i));
            field.setTextContent(strings.get(i));
            root.appendChild(field);
        }

        document.appendChild(root);

        return document;

    }
}
