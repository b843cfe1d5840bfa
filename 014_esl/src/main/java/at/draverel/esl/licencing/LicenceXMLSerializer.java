/*
 * Converts a Licence to and from XML. toXML builds a labelLicence root that holds licenceKey and
 * comment elements. parseXML reads a document through the XMLToolkit configured with licence.xsd
 * and extracts those two values back into a Licence.
 */
package at.draverel.esl.licencing;

import at.draverel.esl.type.Licence;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LicenceXMLSerializer implements XMLSerializer<Licence> {
    private static final String XSD = "licence.xsd";

    private XMLToolkit xmlToolkit;

    public LicenceXMLSerializer() throws InitializationException {
        xmlToolkit = new XMLToolkit(XSD);
    }

    public Document toXML(Licence obj) {
        Document doc = xmlToolkit.newDocument();

        Element licenceKey = doc.createElement("licenceKey");
        licenceKey.setTextContent(obj.getLicenceKey());

        Element comment = doc.createElement("comment");
        comment.setTextContent(obj.getComment());

        Element labelLicence = doc.createElement("labelLicence");
        labelLicence.appendChild(licenceKey);
        labelLicence.appendChild(comment);
        doc.appendChild(labelLicence);

        return doc;
    }

    public Licence parseXML(InputStream stream) throws SerializeException {
        Element root = xmlToolkit.getDocumentRootFromInputStream(stream);
        return parseLicenceFromXML(root);
    }

    private Licence parseLicenceFromXML(Element root) throws SerializeException {
        // The tag lookup searches every descendant of the root, and only the first match is used.
        // If either element is missing, item(0) is null and a NullPointerException results rather
        // than a SerializeException.
        NodeList licenceKey = root.getElementsByTagName("licenceKey");
        NodeList comment = root.getElementsByTagName("comment");

        String licenceKeyString = licenceKey.item(0).getTextContent().trim();
        String commentString = comment.item(0).getTextContent().trim();

        // The constructor takes the comment first and the key second.
        return new Licence(commentString, licenceKeyString);
    }

}
