/*
 * Imports matchings from a CSV request body and applies them in a single level-2 modification.
 * MatchingCsvImport parses the body stream into Matching objects, and modifyMatchings receives all
 * of them at once. The reply is one plain-text line with the count and the transaction id.
 */
package at.draverel.esl.custom.level2.http;

import at.draverel.esl.csvimport.CsvImport;
import at.draverel.esl.csvimport.MatchingCsvImport;
import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.type.Matching;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;

import java.util.Collection;

import org.apache.http.HttpEntity;

@Route(route = "/service/import")
public class ImportLevel2WebserviceRequestHandler implements WebserviceRequestHandler {

	private final Level2Interface level2;

	public ImportLevel2WebserviceRequestHandler(Level2Interface level2) {
		this.level2 = level2;
	}

	@Route(method = HttpRequestMethod.POST, route = "matchings")
	public void importMatchings(WebserviceRequest request, WebserviceResponse response) throws Exception {
		HttpEntity body = request.getBody();
		// The raw cast lets MatchingCsvImport be used as CsvImport<Matching> without a
		// compile-time generic check.
		CsvImport<Matching> matchingImport = (CsvImport) new MatchingCsvImport();
		Collection<Matching> matchings = matchingImport.importFromStream(body.getContent());
		// Import
		TaskTransaction transaction = level2.modifyMatchings(matchings, 0);
		// Three imported matchings in transaction 17 give "Imported 3 matchings in transaction
		// 17".
		String message = String.format("Imported %d matchings in transaction %d", matchings.size(), transaction.getId());
		response.respondPlainText(message);
	}

	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}

}
