/*
 * Converts a Licence to and from a labelLicence XML document, using an XMLToolkit set up with the
 * licence.xsd schema name. toXML writes the key, an optional content element and the comment;
 * parseXML reads back only the key and the comment.
 */
package at.draverel.esl.licencing;

import at.draverel.esl.type.Licence;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;

import joptsimple.internal.Strings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LicenceXMLSerializer implements XMLSerializer<Licence> {

	private static final String XSD = "licence.xsd";

	private final XMLToolkit xmlToolkit;

	public LicenceXMLSerializer() throws InitializationException {
		// Each serializer builds its own toolkit from the schema name, and setup failures surface
		// as InitializationException.
		this.xmlToolkit = new XMLToolkit(XSD);
	}

	@Override
	public Document toXML(Licence object) {
		Document document = xmlToolkit.newDocument();
		Element licence = document.createElement("labelLicence");
		Element licenceKey = document.createElement("licenceKey");
		licenceKey.setTextContent(object.getLicenceKey());
		licence.appendChild(licenceKey);
		// Content is written only when non-empty, so a null or empty content leaves no element.
		if(!Strings.isNullOrEmpty(object.getContent())) {
			Element content = document.createElement("content");
			content.setTextContent(object.getContent());
			licence.appendChild(content);
		}
		// The comment element is written in every case, even when the comment is empty.
		Element comment = document.createElement("comment");
		comment.setTextContent(object.getComment());
		licence.appendChild(comment);
		document.appendChild(licence);
		return document;
	}

	@Override
	public Licence parseXML(InputStream xmlInputStream) throws SerializeException {
		Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);
		return parseLicenceFromXML(root);
	}

	private Licence parseLicenceFromXML(Element documentRoot) throws SerializeException {
		NodeList licenceKeyTag = documentRoot.getElementsByTagName("licenceKey");
		NodeList commentTag = documentRoot.getElementsByTagName("comment");
		// Takes the first matching element anywhere under the root and trims surrounding
		// whitespace; content is not read back, so a round trip drops it.
		String licenceKey = licenceKeyTag.item(0).getTextContent().trim();
		String comment = commentTag.item(0).getTextContent().trim();
		return new Licence(comment, licenceKey);
	}
}
