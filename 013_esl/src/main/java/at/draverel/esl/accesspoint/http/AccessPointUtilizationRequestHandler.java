/*
 * Answers GET /service/utilization.xml by serializing the access point's current utilization
 * sources to XML on each request. addTasks only reads those sources and writes the document;
 * nothing in this handler changes state.
 */
package at.draverel.esl.accesspoint.http;

import at.draverel.esl.accesspoint.AccessPoint;
import at.draverel.esl.xml.UtilizationSourceXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;

import org.w3c.dom.Document;

@Route( route = "/service" )
public class AccessPointUtilizationRequestHandler implements WebserviceRequestHandler {

    private final AccessPoint accessPoint;
    private final UtilizationSourceXMLSerializer serializer;

    /**
     * One serializer is created per handler and reused by every request.
     */
    public AccessPointUtilizationRequestHandler( AccessPoint accessPoint ) throws InitializationException {
        this.accessPoint = accessPoint;
        serializer = new UtilizationSourceXMLSerializer();
    }

    @Route( method = HttpRequestMethod.GET, route = "utilization.xml" )
    public void addTasks( WebserviceRequest request, WebserviceResponse response ) throws SerializeException, IOException {
        // Sources are fetched fresh on each call, so the document shows utilization at request
        // time.
        Document document = serializer.toXML( accessPoint.getUtilizationSources() );
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    @Override
    public String getRouteFromPattern( String route ) {
        return route;
    }

}
