/*
 * Exposes read-only backend views under the storage route: the task list and the configuration map
 * are fetched from the injected backend control on each request, serialized to XML and sent
 * gzip-encoded when the client accepts it. The serializers are created once per handler and
 * reused.
 */
package at.draverel.esl.admin;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.config.control.BackendControl;
import at.draverel.esl.xml.BackendTaskInfoXMLSerializer;
import at.draverel.esl.xml.MapXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Restrict;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

@Route(route = "/service/storage")
public class BackendWebserviceRequestHandler implements WebserviceRequestHandler {

	private final BackendControl backendControl;
	private final BackendTaskInfoXMLSerializer backendTaskInfoSerializer = new BackendTaskInfoXMLSerializer();
	/**
	 * Turns the backend's string key-value configuration into an XML document.
	 */
	private final MapXMLSerializer<String, String> mapSerializer = new MapXMLSerializer<>();

	public BackendWebserviceRequestHandler(BackendControl backendControl) throws InitializationException {
		super();
		this.backendControl = backendControl;
	}

	@Restrict
	@Route(method = HttpRequestMethod.GET, route = "tasks.xml")
	public void getTasks(WebserviceRequest request, WebserviceResponse response) throws Exception {
		// Fetched fresh for each request; the handler keeps no copy between calls.
		List<BackendTaskInfo> tasks = this.backendControl.getTasks();
		Document document = backendTaskInfoSerializer.toXML(tasks);
		response.respondDocument(document, request.isGzipEncodingAccepted());
	}

	@Restrict
	@Route(method = HttpRequestMethod.GET, route = "configuration.xml")
	public void getConfiguration(WebserviceRequest request, WebserviceResponse response) throws Exception {
		Map<String, String> configuration = this.backendControl.getConfiguration();
		Document document = mapSerializer.toXML(configuration);
		response.respondDocument(document, request.isGzipEncodingAccepted());
	}

	/**
	 * Gets the route for specific implementations. Can be overridden to change the resulting route.
	 *
	 * @param route the route pattern
	 * @return the resulting route
	 */
	public String getRouteFromPattern(String route) {
		// Returns the pattern unchanged, so 'tasks.xml' stays 'tasks.xml' unless overridden.
		return route;
	}

}
