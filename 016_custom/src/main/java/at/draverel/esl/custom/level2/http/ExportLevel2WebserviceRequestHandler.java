/*
 * Exports every matching record as CSV. exportMatchings runs the stored query
 * "matchingrecord/index" through level2 without paging and writes one row per record: label id,
 * article number, template. The response then streams the CsvBuilder as UTF-8 plain text,
 * gzip-compressed when the client accepts it.
 */
package at.draverel.esl.custom.level2.http;

import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.MatchingRecord;
import at.draverel.toolkit.file.CsvBuilder;
import at.draverel.toolkit.http.HttpContentType;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;

@Route(route = "/service/export")
public class ExportLevel2WebserviceRequestHandler implements WebserviceRequestHandler {

	private final Level2Interface level2;

	public ExportLevel2WebserviceRequestHandler(Level2Interface level2) {
		this.level2 = level2;
	}

	@Route(method = HttpRequestMethod.GET, route = "matchings.csv")
	public void exportMatchings(WebserviceRequest request, WebserviceResponse response) throws DatasetException {
		DatasetQuery<MatchingRecord, Void> query = level2.getQuery("matchingrecord/index");
		// The query is unpaged, so all records come back in a single result, and its size grows
		// with the stored data.
		QueryResult<MatchingRecord> queryResult = level2.executeQuery(query, QueryRestriction.newUnpagedQuery());
		// Build CSV
		CsvBuilder csvBuilder = new CsvBuilder();
		for (MatchingRecord matching : queryResult.getRecords()) {
			// getArticleNumber() is dereferenced with toString(), so a record without an article
			// number throws NullPointerException and aborts the whole export.
			csvBuilder
					.addRecord(new String[] { matching.getLabelIdString(), matching.getArticleNumber().toString(), matching.getTemplate() });
		}
		response.respondContentProducer(csvBuilder, HttpContentType.PLAIN_UTF8, request.isGzipEncodingAccepted());
	}

	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}

}
