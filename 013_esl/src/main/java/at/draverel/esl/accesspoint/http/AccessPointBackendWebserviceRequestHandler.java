/*
 * Serves read-only XML views of the backend over HTTP under the /service/storage route. getTasks
 * and getConfiguration each ask BackendControl for current data, turn it into a DOM Document with
 * a serializer, and write it to the response. Both method routes are marked @Restrict.
 */
package at.draverel.esl.accesspoint.http;

import at.draverel.esl.admin.platform.BackendControl;
import at.draverel.esl.admin.platform.BackendTaskInfo;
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
public class AccessPointBackendWebserviceRequestHandler implements WebserviceRequestHandler {

    private final BackendControl backendControl;

    /**
     * The serializers are created once per handler and reused by every request.
     */
    private final BackendTaskInfoXMLSerializer backendTaskInfoSerializer = new BackendTaskInfoXMLSerializer();
    private final MapXMLSerializer<String, String> mapSerializer = new MapXMLSerializer<String, String>();

    public AccessPointBackendWebserviceRequestHandler(BackendControl backendControl) throws InitializationException {
        this.backendControl = backendControl;
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "tasks.xml")
    public void getTasks(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // Fetched fresh on every request, so the response shows the backend's state at that
        // moment.
        List<BackendTaskInfo> tasks = backendControl.getTasks();
        Document document = backendTaskInfoSerializer.toXML(tasks);
        // The document is gzip-compressed only when the request says it accepts gzip encoding.
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "configuration.xml")
    public void getConfiguration(WebserviceRequest request, WebserviceResponse response) throws Exception {
        Map<String, String> configuration = backendControl.getConfiguration();
        // Converts the configuration's string keys and values into an XML document.
        Document document = mapSerializer.toXML(configuration);
        // Exceptions from the backend or the serializer are not caught here; they go up to the
        // caller through the throws clause.
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    /**
     * Returns the route unchanged, so each route pattern is used literally.
     */
    public String getRouteFromPattern(final String route) {
        return route;
    }
}
