/*
 * Triggers level2.forceUpdateFromTemplate for a template named in the URL, at TaskPriority.LOW.
 * The resulting TaskTransaction is returned as XML through a TransactionXMLSerializer, which the
 * constructor creates once.
 */
package at.draverel.esl.custom.level2.http;

import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.xml.TransactionXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;

import org.w3c.dom.Document;

@Route(route = "/service/template")
public class UpdateTemplateWebserviceRequestHandler implements WebserviceRequestHandler {

	static ESLLogger logger = ESLLogger.getLogger(UpdateTemplateWebserviceRequestHandler.class);

	private final Level2Interface level2;
	private final TransactionXMLSerializer transactionSerializer;

	public UpdateTemplateWebserviceRequestHandler(Level2Interface level2) throws InitializationException {
		this.level2 = level2;
		this.transactionSerializer = new TransactionXMLSerializer();
	}

	/**
	 * The key must end in ".xsl": a POST to update/price.xsl.xml carries the key price.xsl, while
	 * update/price.xml does not match.
	 */
	@Route(method = HttpRequestMethod.POST, route = "update/:key.xml", pattern = ".+\\.xsl")
	public void forceUpdateFromTemplate(WebserviceRequest request, WebserviceResponse response) throws Exception {
		// The URL base name is passed on unchanged as the template name and logged before the
		// update starts.
		String template = request.getUrlBaseName();
		logger.info("Updating template %s", template);
		TaskTransaction transaction = level2.forceUpdateFromTemplate(template, TaskPriority.LOW, 0);
		Document document = transactionSerializer.toXML(transaction);
		response.respondDocument(document, request.isGzipEncodingAccepted());
	}

	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}

}
