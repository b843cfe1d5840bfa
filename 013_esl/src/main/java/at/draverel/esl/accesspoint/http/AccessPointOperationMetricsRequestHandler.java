/*
 * Serves operation metrics as XML on GET /service/operationMetrics.xml, built from the basic and
 * extended info packets that an InfoPacketHolder provides at request time. The holder may be null,
 * which is the case when the server is built through its shorter constructor; the serializer then
 * receives two null packets. Nothing is cached, so each request reads the holder again.
 */
package at.draverel.esl.accesspoint.http;

import at.draverel.esl.accesspoint.tcp.InfoPacketHolder;
import at.draverel.esl.xml.OperationMetricsSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.tcp.thinap.text.ExtendedInfoPacket;
import at.draverel.toolkit.tcp.thinap.text.InfoPacket;
import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;

import org.w3c.dom.Document;

@Route( route = "/service" )
public class AccessPointOperationMetricsRequestHandler implements WebserviceRequestHandler {

    private final OperationMetricsSerializer serializer = new OperationMetricsSerializer();
    private final InfoPacketHolder infoPacketHolder;

    public AccessPointOperationMetricsRequestHandler( InfoPacketHolder infoPacketHolder )
                                                      throws InitializationException {
        this.infoPacketHolder = infoPacketHolder;
    }

    @Route( method = HttpRequestMethod.GET, route = "operationMetrics.xml" )
    public void getOperationalMetrics( WebserviceRequest request, WebserviceResponse response )
            throws SerializeException, IOException {
        InfoPacket infoPacket = null;
        ExtendedInfoPacket extendedInfoPacket = null;
        // Without a holder both packets stay null and are still passed on, so the serializer must
        // accept nulls.
        if( infoPacketHolder != null ) {
            infoPacket = infoPacketHolder.getInfoPacket();
            extendedInfoPacket = infoPacketHolder.getExtendedInfoPacket();
        }
        Document document = serializer.toXML( infoPacket, extendedInfoPacket );
        // Passes whether the client accepts gzip encoding so the response can be encoded to match.
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    @Override
    public String getRouteFromPattern( String route ) {
        return route;
    }

}
