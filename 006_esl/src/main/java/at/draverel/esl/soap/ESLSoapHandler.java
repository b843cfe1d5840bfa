/*
 * Logs each SOAP message passing through the handler chain, naming the operation and the client
 * IP, with different wording for inbound requests and outbound responses. No headers are declared,
 * faults pass through unlogged, and both handling methods return true so processing always
 * continues.
 */
package at.draverel.esl.soap;

import at.draverel.toolkit.log.ESLLogger;

import com.sun.net.httpserver.HttpExchange;

import java.util.Collections;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

public class ESLSoapHandler
    implements SOAPHandler<SOAPMessageContext> {

    static ESLLogger logger = ESLLogger.getLogger(ESLSoapHandler.class);

    public ESLSoapHandler() {
    }


    @Override
    public Set<QName> getHeaders() {
        return Collections.emptySet();
    }


    @Override
    public boolean handleMessage(SOAPMessageContext messageContext) {
        // Needs the context to hold the HttpExchange under this key; without it the next line
        // throws NullPointerException.
        HttpExchange httpExchange = (HttpExchange)messageContext.get("com.sun.xml.internal.ws.http.exchange");
        String clientIp = httpExchange.getRemoteAddress().getAddress().getHostAddress();
        String soapOperation = messageContext.get("javax.xml.ws.wsdl.operation").toString().replace("{" + ESLSoap.SOAP_SERVICE_NAMESPACE + "}", "");
        Boolean outboundProperty = (Boolean)messageContext.get("javax.xml.ws.handler.message.outbound");

        if (outboundProperty == true) {
            logger.info("Sending SOAP response from request %s to %s", soapOperation, clientIp);
        } else {
            logger.info("Executing SOAP request %s from %s", soapOperation, clientIp);
        }
        // Returning false here would stop the handler chain for this message.
        return true;
    }


    @Override
    public boolean handleFault(SOAPMessageContext messageContext) {
        return true;
    }


    @Override
    public void close(MessageContext context) {
    }
}
