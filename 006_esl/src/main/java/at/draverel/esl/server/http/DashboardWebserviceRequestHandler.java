/*
 * Serves the dashboard as an XML document: on each GET of dashboard.xml, under the handler's
 * /service route and marked @Restrict, it builds a fresh DOM with a single widgets root, lets
 * every widget in the injected list reload its data and then append its own element, and sends the
 * result, gzip-encoded when the request accepts it. Widgets are reloaded on every request, so the
 * XML order follows the list order.
 */
package at.draverel.esl.server.http;

import at.draverel.esl.server.http.widget.WidgetInterface;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Restrict;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.xml.XMLToolkit;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Route(route = "/service")
public class DashboardWebserviceRequestHandler
        implements WebserviceRequestHandler {

    /**
     * Stored as given, not copied, so changes the owner makes to the list show up in later
     * responses.
     */
    private final List<WidgetInterface> widgets;
    private final XMLToolkit xmlToolkit;

    public DashboardWebserviceRequestHandler(List<WidgetInterface> widgets)
            throws InitializationException {
        this.widgets = widgets;
        this.xmlToolkit = new XMLToolkit();
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "dashboard.xml")
    public void getDashboard(WebserviceRequest request, WebserviceResponse response) throws Exception {

        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("widgets");
        document.appendChild(root);

        for (WidgetInterface widget : widgets) {
            // reload must come before toXML so each widget serialises data fetched for this
            // request rather than what was left from the previous one.
            widget.reload();
            widget.toXML(document, root);
        }
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    public String getRouteFromPattern(String route) {
        return route;
    }
}
