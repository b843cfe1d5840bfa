/*
 * Converts label addresses to and from XML. Writing builds a "labels" root that holds the total
 * count and the addresses joined by semicolons in batches of at most 100. Reading collects the
 * "id" attribute of every "label" element into a set. The two directions use different element
 * layouts. Both go through one XMLToolkit that the constructor creates.
 */
package at.draverel.esl.xml;

import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddressXMLSerializer implements XMLSerializer<Address> {

    private XMLToolkit xmlToolkit;

    /**
     * Creating the toolkit can fail, and that failure comes out of the constructor as
     * InitializationException.
     */
    public AddressXMLSerializer() throws InitializationException {
        xmlToolkit = new XMLToolkit();
    }

    public Document toXML(final Collection<Address> labels) {
        Document document = xmlToolkit.newDocument();
        Element element = document.createElement("labels");
        Element countElement = document.createElement("label-count");
        countElement.setTextContent(Integer.toString(labels.size()));
        element.appendChild(countElement);

        // labelCount counts modulo 100 inside the current batch and drops back to 0 each time a
        // batch fills, which triggers the flush below.
        int labelCount = 0;
        StringBuilder stb = new StringBuilder(1024);
        for (Address label : labels) {
            // Every address is followed by a semicolon, including the last one in a batch.
            stb.append(label.toString()).append(";");

            labelCount = (labelCount + 1) % 100;

            if (labelCount == 0) {
                Element labelElement = document.createElement("label-group");
                labelElement.setTextContent(stb.toString());
                element.appendChild(labelElement);

                stb = new StringBuilder(1024);
            }
        }

        // Flushes a partial batch. For 250 addresses this gives groups of 100, 100 and 50 with
        // label-count 250. For exactly 200 the counter ends at 0, so no empty group is added at
        // the end. An empty collection gives only label-count 0.
        if (labelCount > 0) {
            Element labelElement = document.createElement("label-group");
            labelElement.setTextContent(stb.toString());
            element.appendChild(labelElement);
        }

        document.appendChild(element);
        return document;
    }

    public Set<Address> parseXML(final InputStream inputStream) throws SerializeException {
        // A HashSet, so labels that are equal under Address equality appear once however often
        // they occur.
        Set<Address> addresses = new HashSet<>();
        Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);

        // getElementsByTagName matches "label" elements at any depth below the root, in document
        // order.
        NodeList labelNodeList = root.getElementsByTagName("label");
        for (int index = 0; index < labelNodeList.getLength(); index++) {
            Element labelElement = (Element) labelNodeList.item(index);
            addresses.add(Address.fromString(labelElement.getAttribute("id")));
        }

        return addresses;
    }
}
