/*
 * Takes XML in POST bodies under /service: task orders, abort requests, label registrations,
 * unregistrations and tag updates, plus a GET test.xml that answers "Ok". Each endpoint reads the
 * body stream, parses it with the matching serializer and hands the result to Level1Interface.
 * Calls that yield a TaskTransaction answer with that transaction as XML, gzip-compressed when
 * accepted. The others answer with a short message carrying a count. All six serializers are made
 * once in the constructor and shared by every request.
 */
package at.draverel.esl.custom.level1.http;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.core.tag.LabelTagsUpdate;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.tasks.AbortRequest;
import at.draverel.esl.type.TaskOrder;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.xml.AbortRequestXMLSerializer;
import at.draverel.esl.xml.LabelRegistrationXMLSerializer;
import at.draverel.esl.xml.LabelXMLSerializer;
import at.draverel.esl.xml.TagsUpdateXMLSerializer;
import at.draverel.esl.xml.TaskXMLSerializer;
import at.draverel.esl.xml.TransactionXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;

import org.w3c.dom.Document;

/**
 * Uses the same /service base route as ESLWebserviceRequestHandler; the sub-routes declared in the
 * two classes do not overlap.
 */
@Route(route="/service")
public class Level1WebserviceRequestHandler implements WebserviceRequestHandler {

	static ESLLogger logger = ESLLogger.getLogger(Level1WebserviceRequestHandler.class);

	private final Level1Interface level1Interface;
	private final TaskXMLSerializer taskSerializer;
	private final AbortRequestXMLSerializer abortRequestSerializer;
	private final LabelRegistrationXMLSerializer labelRegistrationSerializer;
	private final LabelXMLSerializer labelSerializer;
	private final TagsUpdateXMLSerializer tagsUpdateSerializer;
	private final TransactionXMLSerializer transactionSerializer;
	
	public Level1WebserviceRequestHandler(Level1Interface level1Interface) throws InitializationException {
		this.level1Interface = level1Interface;
		this.taskSerializer = new TaskXMLSerializer();
		this.abortRequestSerializer = new AbortRequestXMLSerializer();
		this.labelRegistrationSerializer = new LabelRegistrationXMLSerializer();
		this.labelSerializer = new LabelXMLSerializer();
		this.tagsUpdateSerializer = new TagsUpdateXMLSerializer();
		this.transactionSerializer = new TransactionXMLSerializer();
	}
	
	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}

	@Route(method=HttpRequestMethod.POST, route="tasks/add.xml")
	public void postTasks(WebserviceRequest request, WebserviceResponse response) throws Exception {
		
		InputStream inputStream = request.getBody().getContent();

		// Template names in the order are resolved against the configured template directory while
		// parsing.
		File templateDirectory = new File(Config.getTemplatePath());
		TaskOrder taskOrder = taskSerializer.parseXMLFromStream(inputStream, templateDirectory);
		// The title is logged before the order is handed to addTasks, so the log line appears even
		// if adding fails.
		logger.info("Processing task order '%s'", taskOrder.getTitle());
		
		// The transaction returned for the order is what the client receives, serialized as XML
		// below.
		TaskTransaction transaction = level1Interface.addTasks(taskOrder);
		
		Document document = transactionSerializer.toXML(transaction);
		response.respondDocument(document, request.isGzipEncodingAccepted());
	}
	
	@Route(method=HttpRequestMethod.POST, route="abort.xml")
	public void abort(WebserviceRequest request, WebserviceResponse response) throws Exception {

		InputStream inputStream = request.getBody().getContent();

		// The whole document is parsed into a collection before any abort is scheduled.
		Collection<AbortRequest> abortRequests = abortRequestSerializer.parseXML(inputStream);
		
		level1Interface.abort(abortRequests);
		
		// For example, three parsed abort requests give "Scheduled 3 abort requests".
		response.respondMessage(String.format("Scheduled %d abort requests", abortRequests.size()));
	}
	
	@Route(method=HttpRequestMethod.POST, route="labels/register.xml")
	public void registerLabels(WebserviceRequest request, WebserviceResponse response) throws Exception {
		InputStream inputStream = request.getBody().getContent();

		Collection<LabelRegistration> registrations = labelRegistrationSerializer.parseXML(inputStream);
		
		TaskTransaction transaction = level1Interface.registerLabels(registrations, 0);
		
		Document document = transactionSerializer.toXML(transaction);
		response.respondDocument(document, request.isGzipEncodingAccepted());
	}
	
	@Route(method=HttpRequestMethod.POST, route="labels/unregister.xml")
	public void unregisterLabels(WebserviceRequest request, WebserviceResponse response) throws Exception {
		InputStream inputStream = request.getBody().getContent();
		
		// Unregistration takes only label ids, parsed by the same LabelXMLSerializer type that
		// writes the label listing in ESLWebserviceRequestHandler.
		Collection<LabelId> labels = labelSerializer.parseXML(inputStream);
		
		TaskTransaction transaction = level1Interface.unregisterLabels(labels, 0);
		
		Document document = transactionSerializer.toXML(transaction);
		response.respondDocument(document, request.isGzipEncodingAccepted());
	}
	
	@Route(method=HttpRequestMethod.POST, route="labels/tags/update.xml")
	public void updateLabelTags(WebserviceRequest request, WebserviceResponse response) throws Exception {

		InputStream inputStream = request.getBody().getContent();
		
		Collection<LabelTagsUpdate> tagsUpdates = tagsUpdateSerializer.parseXML(inputStream);
		
		logger.info(String.format("Updated tags on %d labels", tagsUpdates.size()));
		// Tag updates return no transaction, so the reply carries only the count of parsed
		// updates.
		level1Interface.updateLabelTags(tagsUpdates);
		
		response.respondMessage(String.format("Updated tags on %d labels", tagsUpdates.size()));
	}
	
	@Route(method=HttpRequestMethod.GET, route="test.xml")
	public void test(WebserviceRequest request, WebserviceResponse response) throws Exception {
		// Answers "Ok" without calling Level1Interface, so it only confirms that the server and
		// routing respond.
		response.respondMessage("Ok");
	}
}
