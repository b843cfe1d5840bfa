package at.draverel.esl.server.http;

import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.RecordXMLSerializer;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

/**
 * This class responds to the following http requests:<br>
 * <ul>
 * <li><code>http://.../service/queries/index.xml</code></li>
 * </ul>
 */
@Route(route = "/service/queries")
public class QuerySummaryRequestHandler implements WebserviceRequestHandler {

    /**
     * Contains the level 1.
     */
    private final Level1Interface level1;

    /**
     * Contains the query info serializer.
     */
    private final RecordXMLSerializer<Query> querySerializer;

    /**
     * Creates a new instance.
     */
    public QuerySummaryRequestHandler(Level1Interface level1) throws InitializationException {
        this.level1 = level1;
        this.querySerializer = new RecordXMLSerializer<Query>(Query.class);
    }

    /**
     * Lists the URL, the record class, the search key parameter class and
     * the single record flag of all queries of the level 1.
     */
    @Route(method = HttpRequestMethod.GET, route = "index.xml")
    public void getQueries(WebserviceRequest request, WebserviceResponse response) throws SerializeException {
        // Each query is copied into a Query summary so that only the four annotated values reach
        // the XML.
        Collection<DatasetQuery<?, ?>> queries = level1.getQueries();
        // The list is presized to the query count, since there is exactly one summary per query.
        List<Query> queryInfos = new ArrayList<Query>(queries.size());
        for (DatasetQuery<?, ?> query : queries) {
            queryInfos.add(new Query(query));
        }
        Document document = querySerializer.toXML(queryInfos);
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    @Override
    public String getRouteFromPattern(String route) {
        // This route has no placeholders, so the pattern is used as it stands.
        return route;
    }

    /**
     * Contains the summary of a single query.
     */
    public static class Query {

        /**
         * Contains the URL.
         */
        private final String url;

        /**
         * Contains the human readable name of the record class.
         */
        private final String recordClass;

        /**
         * Contains the human readable name of the parameter class.
         */
        private final String parameterClass;

        /**
         * Contains whether a single record is expected.
         */
        private final boolean singleRecordExpected;

        /**
         * Creates a new instance.
         */
        public Query(DatasetQuery<?, ?> query) {
            this.url = query.getUrl();
            // Simple names drop the package, so classes with equal simple names look the same in
            // the listing.
            this.recordClass = query.getRecordClass().getSimpleName();
            // The query must return a parameter class here, because a null would fail when the
            // summary is built.
            this.parameterClass = query.getParameterClass().getSimpleName();
            this.singleRecordExpected = query.isSingleRecordExpected();
        }

        /**
         * Only getters marked with Serialize are written, one XML value per getter.
         */
        @Serialize
        public String getUrl() {
            return url;
        }

        @Serialize
        public String getRecordClass() {
            return recordClass;
        }

        @Serialize
        public String getParameterClass() {
            return parameterClass;
        }

        @Serialize
        public boolean isSingleRecordExpected() {
            return singleRecordExpected;
        }

    }

}
