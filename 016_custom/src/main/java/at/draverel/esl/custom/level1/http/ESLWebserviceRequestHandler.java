/*
 * Serves read-only XML views under the /service route: the registered label ids, the service
 * status for the requesting user, and only the problems part of that status. Each endpoint asks
 * the Level1Interface for data and turns it into a DOM Document with one of the two serializers
 * built in the constructor. It then writes the document back, gzip-compressed when the request
 * accepts gzip encoding.
 */
package at.draverel.esl.custom.level1.http;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.xml.LabelXMLSerializer;
import at.draverel.esl.xml.ServiceStatusXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.Routes;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.Collection;

import org.w3c.dom.Document;

@Route(route="/service")
public class ESLWebserviceRequestHandler implements WebserviceRequestHandler {

	static ESLLogger logger = ESLLogger.getLogger(ESLWebserviceRequestHandler.class);
	
	private final Level1Interface level1;
	private final ServiceStatusXMLSerializer serviceStatusSerializer;
	private final LabelXMLSerializer labelSerializer;
	
	/**
	 * Both serializers are created once here and shared by all later requests to this handler.
	 */
	public ESLWebserviceRequestHandler(Level1Interface level1) throws InitializationException {
		this.level1 = level1;
		
		this.serviceStatusSerializer = new ServiceStatusXMLSerializer();
		this.labelSerializer = new LabelXMLSerializer();
	}
	
	/**
	 * Returns the route unchanged, so the declared route strings are used exactly as written.
	 */
	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}
	
	/**
	 * Both paths run the same method and return the same XML, so clients may use either name.
	 */
	@Routes({
		@Route(method=HttpRequestMethod.GET, route="labels/registered.xml"),
		@Route(method=HttpRequestMethod.GET, route="serials.xml")
	})
	public void getRegisteredLabels(WebserviceRequest request, WebserviceResponse response)
		throws DatasetException, SerializeException {
		
		Collection<LabelRegistration> labelRegistrations = level1.getRegisteredLabels();
		// Collections2.transform gives a lazy view that maps each registration to its LabelId
		// while the serializer iterates it, so no separate list is built; an empty registration
		// set yields an empty label collection.
		Collection<LabelId> labels = Collections2.transform(labelRegistrations, new Function<LabelRegistration, LabelId>() {
			
			@Override
			public LabelId apply(LabelRegistration labelRegistration) {
				return labelRegistration.getLabelId();
			}
		});
		
		Document document = labelSerializer.toXML(labels);
		response.respondDocument(document, request.isGzipEncodingAccepted());
	}
	
	@Route(method=HttpRequestMethod.GET, route="status.xml")
	public void getServiceStatus(WebserviceRequest request, WebserviceResponse response)
		throws SerializeException {
		
		// The status is looked up for the user taken from the request, not for a fixed account.
		ServiceStatus serviceStatus = level1.getServiceStatus(request.getUser());
		
		Document document = serviceStatusSerializer.toXML(serviceStatus);
		response.respondDocument(document, request.isGzipEncodingAccepted());
	}
	
	@Route(method=HttpRequestMethod.GET, route="problems.xml")
	public void getProblems(WebserviceRequest request, WebserviceResponse response) throws SerializeException {
		ServiceStatus serviceStatus = level1.getServiceStatus(request.getUser());
		
		// Uses the same status lookup as status.xml but serializes only the status's problems
		// collection, so the document is narrower.
		Document document = serviceStatusSerializer.toXML(serviceStatus.getProblems());
		response.respondDocument(document, request.isGzipEncodingAccepted());
	}
}
