/*
 * Converts label-to-article matchings between Java objects and XML, in both directions. toXML
 * writes a matchings root with one matching element per Matching. The label id is always written;
 * the article number and template are written only when set. parseXML reads the same elements back
 * into Matching objects.
 */
package at.draverel.esl.xml;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Matching;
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
 * The <code>MatchingXMLSerializer</code> serializes a {@link Matching} object to xml and parses xml back to the java object.
 * 
 */
public class MatchingXMLSerializer implements XMLSerializer<Matching> {

	private final XMLToolkit xmlToolkit;

	public MatchingXMLSerializer() throws InitializationException {
		// Unlike the other serializers in this package, this toolkit is created with the schema
		// file name matching.xsd.
		this.xmlToolkit = new XMLToolkit("matching.xsd");
	}

	public Document toXML(final Collection<Matching> matchings) {

		final Document document = this.xmlToolkit.newDocument();
		final Element root = document.createElement("matchings");

		for (final Matching matching : matchings) {
			final Element matchingElement = document.createElement("matching");

			matchingElement.setAttribute("label", matching.getLabelId().getLabelIdString());

			// A null article number or template leaves the attribute out entirely rather than
			// writing an empty value.
			if (matching.getArticleNumber() != null) {
				matchingElement.setAttribute("article", matching.getArticleNumber().toString());
			}

			if (matching.getTemplate() != null) {
				matchingElement.setAttribute("template", matching.getTemplate());
			}

			root.appendChild(matchingElement);
		}

		document.appendChild(root);

		return document;
	}

	public Collection<Matching> parseXML(final InputStream inputStream) throws SerializeException {

		final Element root = this.xmlToolkit.getDocumentRootFromInputStream(inputStream);
		final NodeList matchingNodes = root.getElementsByTagName("matching");
		final Collection<Matching> matchings = new ArrayList<Matching>(matchingNodes.getLength());

		for (int i = 0; i < matchingNodes.getLength(); i++) {
			final Element matchingElement = (Element) matchingNodes.item(i);

			// The label attribute is required; if it is missing, LabelId.fromString receives an
			// empty string.
			final LabelId labelId = LabelId.fromString(matchingElement.getAttribute("label"));

			// hasAttribute is checked because DOM getAttribute returns an empty string for a
			// missing attribute. Mapping absence back to null lets a matching without article or
			// template survive a round trip unchanged.
			final ArticleNumber articleNumber = matchingElement.hasAttribute("article") ? ArticleNumber
					.fromString(matchingElement.getAttribute("article")) : null;
			final String template = matchingElement.hasAttribute("template") ? matchingElement.getAttribute("template") : null;

			final Matching matching = new Matching(labelId, articleNumber, template);
			matchings.add(matching);
		}

		return matchings;
	}

}
