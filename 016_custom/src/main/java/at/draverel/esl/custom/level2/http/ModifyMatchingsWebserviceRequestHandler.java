/*
 * Accepts a POSTed XML list of matchings and returns the resulting task transaction as XML.
 * handleModify parses the body with MatchingXMLSerializer and passes every parsed matching to
 * level2.modifyMatchings in one call. It then serializes the returned TaskTransaction with
 * TransactionXMLSerializer. The constructor creates both serializers once, and every request
 * reuses them.
 */
package at.draverel.esl.custom.level2.http;

import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.type.Matching;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.xml.MatchingXMLSerializer;
import at.draverel.esl.xml.TransactionXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Collection;

import org.w3c.dom.Document;

@Route(route = "/service/matching")
public class ModifyMatchingsWebserviceRequestHandler implements WebserviceRequestHandler {

	static ESLLogger logger = ESLLogger.getLogger(ModifyMatchingsWebserviceRequestHandler.class);

	private final Level2Interface level2;
	private final MatchingXMLSerializer matchingSerializer;
	private final TransactionXMLSerializer transactionSerializer;

	public ModifyMatchingsWebserviceRequestHandler(Level2Interface level2) throws InitializationException {
		this.level2 = level2;
		this.matchingSerializer = new MatchingXMLSerializer();
		this.transactionSerializer = new TransactionXMLSerializer();
	}

	@Route(method = HttpRequestMethod.POST, route = "modify.xml")
	public void handleModify(WebserviceRequest request, WebserviceResponse response) throws Exception {
		logger.info("Received modify request");
		// A parse failure propagates out of the handler, because the method declares Exception, so
		// nothing reaches level2 in that case.
		Collection<Matching> matchings = matchingSerializer.parseXML(request.getBody().getContent());
		// The count is logged before the modification, and an empty list is still passed on to
		// modifyMatchings.
		logger.info("Received %d matchings", matchings.size());
		TaskTransaction transaction = level2.modifyMatchings(matchings, 0);
		Document document = transactionSerializer.toXML(transaction);
		response.respondDocument(document, request.isGzipEncodingAccepted());
	}

	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}

}
