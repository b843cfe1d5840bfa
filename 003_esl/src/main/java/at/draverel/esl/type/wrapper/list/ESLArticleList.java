/*
 * Carries an unpaged list of articles as the XML type ArticleList, with each entry written as an
 * Article element.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLArticle;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ArticleList")
@XmlRootElement(name = "ArticleList")
public class ESLArticleList {

    @XmlElement(name = "Article", required = true)
    public List<ESLArticle> List;

    public static ESLArticleList newExample() {
        final ESLArticleList l = new ESLArticleList();
        // The example list holds exactly one sample article from ESLArticle.newExample.
        l.List = new ArrayList<ESLArticle>();
        l.List.add(ESLArticle.newExample());
        return l;
    }
}
