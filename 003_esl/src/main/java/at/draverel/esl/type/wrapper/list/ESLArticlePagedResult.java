/*
 * Wraps one page of articles as the XML type ArticlePagedResult, with the paging fields inherited
 * from ESLPagedResult.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLArticle;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ArticlePagedResult")
@XmlRootElement(name = "ArticlePagedResult")
public class ESLArticlePagedResult extends ESLPagedResult {

    @XmlElement(name = "Article", required = true)
    public List<ESLArticle> List;

    /**
     * Delegates to the shared example builder with this subclass and one sample article.
     */
    public static ESLArticlePagedResult newExample() {
        return ESLPagedResult.newExample(ESLArticlePagedResult.class, ESLArticle.newExample());
    }
}
