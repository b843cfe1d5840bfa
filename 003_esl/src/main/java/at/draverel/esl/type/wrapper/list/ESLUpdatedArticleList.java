/*
 * XML list of updated articles, each pairing an article number with an external id.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLUpdatedArticle;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UpdatedArticleList")
@XmlRootElement(name = "UpdatedArticleList")
public class ESLUpdatedArticleList {

	@XmlElement(name = "UpdatedArticle", required = true)
	public List<ESLUpdatedArticle> List;


	/**
	 * Builds a two-entry sample by hand: article 1234567 with external id 1, then article 1000000
	 * with external id 2, added in that order so the XML lists them the same way.
	 */
	public static ESLUpdatedArticleList newExample() {
		ESLUpdatedArticleList result = new ESLUpdatedArticleList();
		result.List = new ArrayList<ESLUpdatedArticle>();

		ESLUpdatedArticle ua = new ESLUpdatedArticle();
		ua.articleNumber = "1234567";
		ua.externalId = 1L;
		result.List.add(ua);

		ua = new ESLUpdatedArticle();
		ua.articleNumber = "1000000";
		ua.externalId = 2L;
		result.List.add(ua);

		return result;
	}

}
