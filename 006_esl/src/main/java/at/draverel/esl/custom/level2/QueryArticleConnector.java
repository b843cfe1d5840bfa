package at.draverel.esl.custom.level2;

import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;

/**
 * Article lookup by article number or by GTIN. Both overloads return null, rather than throwing,
 * when no article exists.
 */
public interface QueryArticleConnector {

    /**
     * Queries an article based on the given article number.
     *
     * @param articleNumber The number of the article that is requested.
     * @return The requested article; or null if no such article exists.
     * @throws Exception If something goes wrong.
     */
    Article queryArticle(ArticleNumber articleNumber) throws Exception;

    /**
     * Queries an article based on the given GTIN.
     *
     * @param gtin GTIN of the article that is being looked for.
     * @return The requested article; or null if no such article exists.
     * @throws Exception If something goes wrong.
     */
    Article queryArticle(Gtin gtin) throws Exception;
}
