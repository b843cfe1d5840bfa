/*
 * Converts sets of addresses to and from a flat XML document with a labels root holding one label
 * element per address, with the address text in the element's id attribute. toXML builds a new
 * document through the XMLToolkit; parseXML reads back every label element found under the parsed
 * root.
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

public class AddressXMLSerializer implements XMLSerializer<Address>
{
    private XMLToolkit xmlToolkit;

    public AddressXMLSerializer() throws InitializationException
    {
        xmlToolkit = new XMLToolkit();
    }

    /**
     * An empty collection still yields a valid document: a labels root with no children.
     */
    public Document toXML(Collection<Address> labels)
    {
        Document document = xmlToolkit.newDocument();
        Element element = document.createElement("labels");
        for (Address label : labels)
        {
            Element labelElement = document.createElement("label");
            labelElement.setAttribute("id", label.toString());
            element.appendChild(labelElement);
        }
        document.appendChild(element);

        return document;
    }

    public Set<Address> parseXML(InputStream inputStream) throws SerializeException
    {
        Set<Address> addresses = new HashSet<>();
        Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);

        // getElementsByTagName searches all descendants, so label elements are found at any depth
        // below the root, not only as direct children.
        NodeList labelNodeList = root.getElementsByTagName("label");

        for (int index = 0; index < labelNodeList.getLength(); index++)
        {
            Element labelElement = (Element) labelNodeList.item(index);
            // Results go into a HashSet, so the order of label elements in the stream is not kept.
            addresses.add(Address.fromString(labelElement.getAttribute("id")));
        }

        return addresses;
    }
}
