/*
 * Converts label registrations, each a label id with an optional PIN and a set of tag names, to
 * and from XML. toXML writes a labels root with one label element per registration, with the id
 * and Base64 PIN as attributes and one tag child per tag. The single-argument overload supplies a
 * fresh document from the toolkit. parseXML reverses this, rebuilding each LabelRegistration from
 * its label element.
 */
package at.draverel.esl.xml;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.core.security.Pin;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The <code>LabelRegistrationXMLSerializer</code> converts
 * {@link LabelRegistration LabelRegistration}
 * objects to xml documents.
 * 
 */
public class LabelRegistrationXMLSerializer implements XMLSerializer<LabelId> {

	private final XMLToolkit xmlToolkit;

	public LabelRegistrationXMLSerializer() throws InitializationException {
		this.xmlToolkit = new XMLToolkit();
	}

	/**
	 * 
	 * Creates an XML Document containing all labels in the XML format. The created result is a list of 'label' elements.
	 * 
	 * @param document the base document to append the content to
	 * @param registrations collection of label registrations
	 * @return a document containing all registrations
	 */
	public Document toXML(final Document document, final Collection<LabelRegistration> registrations) {

		// The labels element becomes the document element, so the passed document must not already
		// have one; DOM rejects a second document element.
		final Element root = document.createElement("labels");

		for (final LabelRegistration registration : registrations) {
			final Element labelElement = document.createElement("label");
			labelElement.setAttribute("id", registration.getLabelId().getLabelIdString());

			if (registration.hasPin()) {
				// The pin attribute is written only when a PIN exists, which lets parseXML map its
				// absence back to a null PIN.
				labelElement.setAttribute("pin", registration.getPin().toBase64());
			}

			root.appendChild(labelElement);

			for (final String tagname : registration.getTags()) {
				final Element tagElement = document.createElement("tag");
				tagElement.setAttribute("name", tagname);
				labelElement.appendChild(tagElement);
			}
		}

		document.appendChild(root);

		return document;
	}

	public Document toXML(final Collection<LabelRegistration> registrations) {
		final Document document = this.xmlToolkit.newDocument();
		return toXML(document, registrations);
	}

	public Collection<LabelRegistration> parseXML(final InputStream inputStream) throws SerializeException {

		final Element root = this.xmlToolkit.getDocumentRootFromInputStream(inputStream);
		// Searches all descendants of the root; the nested elements are named tag, so they are
		// never mistaken for labels.
		final NodeList labelNodes = root.getElementsByTagName("label");
		final Collection<LabelRegistration> registrations = new ArrayList<LabelRegistration>(labelNodes.getLength());

		for (int i = 0; i < labelNodes.getLength(); i++) {

			final Element labelElement = (Element) labelNodes.item(i);

			final LabelId label = LabelId.fromString(labelElement.getAttribute("id"));
			// A missing pin attribute gives null; otherwise the attribute text is handed to
			// Pin.fromBase64.
			final Pin pin = labelElement.hasAttribute("pin") ? Pin.fromBase64(labelElement.getAttribute("pin")) : null;

			final NodeList tagNodes = labelElement.getElementsByTagName("tag");
			// Tags go into a HashSet, so a repeated tag name is kept once and document order is
			// lost.
			final Set<String> tags = new HashSet<String>();

			for (int t = 0; t < tagNodes.getLength(); t++) {
				final Element tagElement = (Element) tagNodes.item(t);
				final String tag = tagElement.getAttribute("name");
				tags.add(tag);
			}

			registrations.add(new LabelRegistration(label, pin, tags));
		}

		return registrations;
	}
}
