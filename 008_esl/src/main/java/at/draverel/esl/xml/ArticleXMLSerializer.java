/*
 * Maps Article objects to and from XML. Each article becomes an article element with its
 * articleNumber as an attribute, one gtin child per GTIN and one field child per key/value entry.
 * articleToXML builds that element, and both toXML overloads wrap it, either under an articles
 * root or as the document root itself. parseXML walks the same structure back into Article
 * instances.
 */
package at.draverel.esl.xml;

import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ArticleXMLSerializer implements XMLSerializer<Article> {

	private final XMLToolkit xmlToolkit;

	public ArticleXMLSerializer() throws InitializationException {
		this.xmlToolkit = new XMLToolkit();
	}

	public Document toXML(final Collection<Article> articles) {
		final Document document = this.xmlToolkit.newDocument();
		final Element root = document.createElement("articles");

		for (final Article article : articles) {
			final Element articleElement = articleToXML(document, article);
			root.appendChild(articleElement);
		}

		document.appendChild(root);

		return document;
	}

	public Document toXML(final Article article) {
		final Document document = this.xmlToolkit.newDocument();
		final Element articleElement = articleToXML(document, article);
		document.appendChild(articleElement);
		return document;
	}

	/**
	 * Creates the element with the given document as owner, so it may only be appended inside that
	 * document; callers building their own tree can get a suitable document from newDocument.
	 */
	public Element articleToXML(final Document document, final Article article) {

		final Element articleElement = document.createElement("article");
		articleElement.setAttribute("articleNumber", article.getArticleNumber().toString());

		for (final Gtin gtin : article.getGtins()) {
			final Element gtinElement = document.createElement("gtin");
			gtinElement.setAttribute("number", gtin.toString());
			articleElement.appendChild(gtinElement);
		}

		for (final Map.Entry<String, String> entry : article.getValues().entrySet()) {
			final Element fieldElement = document.createElement("field");
			fieldElement.setAttribute("key", entry.getKey());
			fieldElement.setAttribute("value", entry.getValue());
			articleElement.appendChild(fieldElement);
		}

		return articleElement;
	}

	public List<Article> parseXML(final InputStream inputStream) throws SerializeException {

		final Element root = this.xmlToolkit.getDocumentRootFromInputStream(inputStream);
		// getElementsByTagName returns only descendants of the root. A document produced by
		// toXML(Article), whose root is itself the article element, therefore parses to an empty
		// list.
		final NodeList articleNodeList = root.getElementsByTagName("article");
		final List<Article> articles = new ArrayList<Article>(articleNodeList.getLength());

		for (int i = 0; i < articleNodeList.getLength(); i++) {

			final Element articleElement = (Element) articleNodeList.item(i);
			final ArticleNumber articleNumber = ArticleNumber.fromString(articleElement.getAttribute("articleNumber"));

			// The gtin and field lookups likewise search all descendants of this article element,
			// not just its direct children.
			final NodeList gtinNodeList = articleElement.getElementsByTagName("gtin");
			// A HashSet drops repeated GTINs, so two gtin elements with the same number yield one
			// entry, and the GTIN order from the document is not kept.
			final Set<Gtin> gtins = new HashSet<Gtin>();

			for (int g = 0; g < gtinNodeList.getLength(); g++) {
				final Element gtinElement = (Element) gtinNodeList.item(g);
				final Gtin gtin = Gtin.fromString(gtinElement.getAttribute("number"));
				gtins.add(gtin);
			}

			final NodeList valueNodeList = articleElement.getElementsByTagName("field");
			final Map<String, String> values = new HashMap<String, String>();

			for (int f = 0; f < valueNodeList.getLength(); f++) {
				final Element valueElement = (Element) valueNodeList.item(f);
				final String key = valueElement.getAttribute("key");
				final String value = valueElement.getAttribute("value");
				// On a repeated key the later field wins: fields a=1 then a=2 leave a=2. A missing
				// key or value attribute reads as an empty string, as DOM getAttribute returns for
				// absent attributes.
				values.put(key, value);
			}

			final Article article = new Article(articleNumber, gtins, values);
			articles.add(article);
		}

		return articles;
	}

	public Document newDocument() {
		return this.xmlToolkit.newDocument();
	}
}
