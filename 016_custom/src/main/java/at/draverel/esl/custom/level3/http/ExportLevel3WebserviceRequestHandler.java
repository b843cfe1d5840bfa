/*
 * Serves a CSV export of every article record returned by the level-3 interface for the
 * "articlerecord/index" query, as a GET handler. Each record is turned into an Article and
 * flattened into one CSV row. The finished builder is handed to the response as a content
 * producer, gzip-encoded when the client accepts it.
 */
package at.draverel.esl.custom.level3.http;

import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.ArticleRecord;
import at.draverel.esl.type.Article;
import at.draverel.toolkit.file.CsvBuilder;
import at.draverel.toolkit.http.HttpContentType;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The class route and the method route articles.csv together name the export endpoint.
 */
@Route(route = "/service/export")
public class ExportLevel3WebserviceRequestHandler implements WebserviceRequestHandler {

    private final Level3Interface level3;

    public ExportLevel3WebserviceRequestHandler(Level3Interface level3) {
        this.level3 = level3;
    }

    @Route(method = HttpRequestMethod.GET, route = "articles.csv")
    public void exportArticles(WebserviceRequest request, WebserviceResponse response) throws DatasetException {
        DatasetQuery<ArticleRecord, Void> query = level3.getQuery("articlerecord/index");
        QueryResult<ArticleRecord> queryResult = level3.executeQuery(query, QueryRestriction.newUnpagedQuery());
        CsvBuilder csvBuilder = new CsvBuilder();
        for (ArticleRecord articleRecord : queryResult.getRecords()) {
            Article article = articleRecord.toArticle();
            // Each row is the article number, then all GTINs in one column, then the field values;
            // an article with 3 fields gives 5 columns, so the list is sized 2 + 3 up front.
            List<String> csvRecord = new ArrayList<>(2 + article.getFieldsCount());
            csvRecord.add(article.getArticleNumber().toString());
            // The GTINs share one column joined by commas, so GTINs A and B become "A,B"; an empty
            // GTIN list gives an empty string.
            csvRecord.add(StringUtils.join(article.getGtins(), ","));
            csvRecord.addAll(article.getFieldsAsSortedStringList());
            csvBuilder.addRecord(csvRecord);
        }
        response.respondContentProducer(csvBuilder, HttpContentType.PLAIN_UTF8, request.isGzipEncodingAccepted());
    }

    /**
     * Returns the route unchanged, so routes are used exactly as written in the annotations.
     */
    @Override
    public String getRouteFromPattern(String route) {
        return route;
    }

}
