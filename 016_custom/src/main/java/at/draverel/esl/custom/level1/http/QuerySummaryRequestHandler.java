/*
 * Publishes the dataset queries known to the level-1 interface as one XML document. getQueries
 * fetches every DatasetQuery and copies each into a flat Query holder that keeps only strings and
 * a flag. It then passes that list to a RecordXMLSerializer, which the constructor builds once for
 * the Query type. The serializer works from the getters marked @Serialize, so a new Query field
 * reaches the XML only if its getter carries that annotation.
 */
package at.draverel.esl.custom.level1.http;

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

@Route(route = "/service/queries")
public class QuerySummaryRequestHandler implements WebserviceRequestHandler {

	/**
	 * A snapshot of one query, taken when it is constructed. The record and parameter classes are
	 * reduced to their simple names, so two classes with the same simple name in different
	 * packages print identically.
	 */
	public static class Query {

		private final String url;
		private final String recordClass;
		private final String parameterClass;
		private final boolean singleRecordExpected;

		public Query(DatasetQuery<?, ?> query) {
			this.url = query.getUrl();
			this.recordClass = query.getRecordClass().getSimpleName();
			this.parameterClass = query.getParameterClass().getSimpleName();
			this.singleRecordExpected = query.isSingleRecordExpected();
		}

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

	private final Level1Interface level1;
	private final RecordXMLSerializer<Query> querySerializer;

	public QuerySummaryRequestHandler(Level1Interface level1) throws InitializationException {
		this.level1 = level1;
		// Built once and reused for every request. If construction throws InitializationException,
		// creating the handler fails.
		this.querySerializer = new RecordXMLSerializer<>(Query.class);
	}

	@Route(method = HttpRequestMethod.GET, route = "index.xml")
	public void getQueries(WebserviceRequest request, WebserviceResponse response) throws SerializeException {
		// Query
		Collection<DatasetQuery<?, ?>> queries = level1.getQueries();
		// Projection
		List<Query> queryInfos = new ArrayList<>(queries.size());
		// The list is pre-sized to the number of queries. An empty collection simply hands an
		// empty list to the serializer.
		for (DatasetQuery<?, ?> query : queries) {
			queryInfos.add(new Query(query));
		}
		// Serialisation
		Document document = querySerializer.toXML(queryInfos);
		// Response
		response.respondDocument(document, request.isGzipEncodingAccepted());
	}

	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}

}
