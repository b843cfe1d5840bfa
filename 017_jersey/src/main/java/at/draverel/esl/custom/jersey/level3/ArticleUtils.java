/*
 * Converts a page of article records into a page of articles, passing the source result's total
 * count, page number and page size through unchanged.
 */
package at.draverel.esl.custom.jersey.level3;

import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.ArticleRecord;
import at.draverel.esl.type.Article;

import java.util.ArrayList;
import java.util.List;

public class ArticleUtils {

    public static QueryResult<Article> toArticles(QueryResult<ArticleRecord> queryResult) {
        List<Article> articles = new ArrayList<>(queryResult.getRecords().size());

        for (ArticleRecord record : queryResult.getRecords()) {
            articles.add(record.toArticle());
        }

        // The total comes from the source query, not from the list's size.
        return QueryResult.newPagedResult(articles, queryResult.getTotalRecords(), queryResult.getPage(), queryResult.getRecordsPerPage());
    }
}
