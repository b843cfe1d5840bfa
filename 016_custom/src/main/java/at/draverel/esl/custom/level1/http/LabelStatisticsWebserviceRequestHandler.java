/*
 * Serves label statistics as an XML document over HTTP for a GET request under the service route.
 * Each request fetches the named statistics query from Level 1, runs it without paging, serializes
 * the resulting records and writes them to the response, passing along whether the client accepts
 * gzip encoding. The Level 1 interface and the serializer are fixed at construction and shared by
 * every request.
 */
package at.draverel.esl.custom.level1.http;

import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.labelstatistics.LabelStatistics;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.xml.LabelStatisticsXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;

import java.util.List;

/**
 * Simple HTTP requests that delegate to Level 1 for processing
 */
@Route(route = "/service")
public class LabelStatisticsWebserviceRequestHandler implements WebserviceRequestHandler {

    private final Level1Interface level1;
    private final LabelStatisticsXMLSerializer labelStatisticsXMLSerializer;

    /**
     * The serializer is created once here and reused for every request.
     */
    public LabelStatisticsWebserviceRequestHandler(Level1Interface level1) throws InitializationException {
        this.level1 = level1;
        this.labelStatisticsXMLSerializer = new LabelStatisticsXMLSerializer();
    }

    @Route(method = HttpRequestMethod.GET, route = "labelinfo/statistics.xml")
    public void getLabelStatistics(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // 1. Query
        DatasetQuery<LabelStatistics, Void> query = level1.getQuery("labelinfo/statistics");
        // An unpaged restriction makes the result hold every record instead of a single page.
        QueryResult<LabelStatistics> result = level1.executeQuery(query, QueryRestriction.newUnpagedQuery());
        List<LabelStatistics> records = result.getRecords();
        // 2. Respond
        response.respondDocument(labelStatisticsXMLSerializer.toXML(records), request.isGzipEncodingAccepted());
    }

    @Override
    public String getRouteFromPattern(final String route) {
        // Patterns are returned unchanged, so route strings are used exactly as declared.
        return route;
    }

}
