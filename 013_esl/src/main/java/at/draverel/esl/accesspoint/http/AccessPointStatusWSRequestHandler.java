/*
 * Answers GET /service/status.xml with the service status document produced by the shared access
 * point data listener, logging the client address for each request. The handler keeps no state
 * besides the listener, so the document reflects whatever the listener holds when the request
 * arrives.
 */
package at.draverel.esl.accesspoint.http;

import at.draverel.esl.accesspoint.AccessPointCommonDataListener;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import org.w3c.dom.Document;

@Route( route = "/service" )
public class AccessPointStatusWSRequestHandler implements WebserviceRequestHandler {

    private static ESLLogger logger = ESLLogger.getLogger( AccessPointStatusWSRequestHandler.class );

    private final AccessPointCommonDataListener accessPointDataListener;

    public AccessPointStatusWSRequestHandler( AccessPointCommonDataListener accessPointDataListener ) {
        this.accessPointDataListener = accessPointDataListener;
    }

    @Route( method = HttpRequestMethod.GET, route = "status.xml" )
    public void getServiceStatus( WebserviceRequest request, WebserviceResponse response ) throws SerializeException {
        // The address is logged before the document is built, so a request is logged even if
        // building or sending the document fails.
        logger.info( "Handling request getServiceStatus from %s", request.getRemoteHost().getHostAddress() );
        Document document = accessPointDataListener.getServiceStatusDocument();
        // Passes whether the client accepts gzip encoding so the response can be encoded to match.
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    @Override
    public String getRouteFromPattern( String route ) {
        return route;
    }

}
