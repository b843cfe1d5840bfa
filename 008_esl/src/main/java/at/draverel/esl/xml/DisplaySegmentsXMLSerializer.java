/*
 * Serializes a DisplaySegments object as a segments element that lists which segments are switched
 * on.
 */
package at.draverel.esl.xml;

import at.draverel.esl.template.DisplaySegments;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The <code>DisplaySegmentsXMLSerializer</code> serializes a {@link DisplaySegments} object to xml.
 * 
 */
public class DisplaySegmentsXMLSerializer implements XMLSerializer<DisplaySegments> {

	private final XMLToolkit xmlToolkit;

	public DisplaySegmentsXMLSerializer() throws InitializationException {
		this.xmlToolkit = new XMLToolkit();
	}

	public Document toXML(final DisplaySegments displaySegments) {

		final Document document = this.xmlToolkit.newDocument();
		final Element root = document.createElement("segments");

		final boolean[] segments = displaySegments.getSegments();

		// Only indices whose flag is true produce a segment element, with that index as its id:
		// {false, true, true} gives ids 1 and 2. The array length is not written, so trailing
		// false entries leave no trace in the output.
		for (int i = 0; i < segments.length; i++) {
			if (segments[i]) {
				final Element segmentElement = document.createElement("segment");
				segmentElement.setAttribute("id", Integer.toString(i));
				root.appendChild(segmentElement);
			}
		}

		document.appendChild(root);

		return document;
	}

}
