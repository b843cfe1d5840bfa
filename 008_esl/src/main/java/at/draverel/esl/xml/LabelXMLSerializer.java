package at.draverel.esl.xml;

import at.draverel.esl.core.LabelId;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The <code>LabelXMLSerializer</code> converts
 * {@link at.draverel.esl.core.LabelId LabelId}
 * objects to xml documents.
 * 
 */
public class LabelXMLSerializer implements XMLSerializer<LabelId> {

	private final XMLToolkit xmlToolkit;

	public LabelXMLSerializer() throws InitializationException {
		this.xmlToolkit = new XMLToolkit();
	}

	/**
	 * 
	 * Creates an XML Document containing all labels in the XML format. The created result is a list of 'label' elements.
	 * 
	 * @param document the base document to append the content to
	 * @param labels collection of label ids
	 * @return a document containing all labels
	 */
	public Document toXML(final Document document, final Collection<LabelId> labels) {

		final Element root = document.createElement("labels");

		for (final LabelId label : labels) {
			final Element labelElement = document.createElement("label");
			// Only the id is written. parseXML reads the same attribute back through
			// LabelId.fromString.
			labelElement.setAttribute("id", label.getLabelIdString());
			root.appendChild(labelElement);
		}

		document.appendChild(root);

		return document;
	}

	public Document toXML(final Collection<LabelId> labels) {
		final Document document = this.xmlToolkit.newDocument();
		return toXML(document, labels);
	}

	public Collection<LabelId> parseXML(final InputStream inputStream) throws SerializeException {

		final Element root = this.xmlToolkit.getDocumentRootFromInputStream(inputStream);
		// Matches label elements at any depth below the root, in document order, so nesting does
		// not change the result.
		final NodeList labelNodes = root.getElementsByTagName("label");
		final Collection<LabelId> labels = new ArrayList<LabelId>(labelNodes.getLength());

		for (int i = 0; i < labelNodes.getLength(); i++) {

			final Element labelElement = (Element) labelNodes.item(i);
			final LabelId label = LabelId.fromString(labelElement.getAttribute("id"));

			labels.add(label);
		}

		return labels;
	}
}
