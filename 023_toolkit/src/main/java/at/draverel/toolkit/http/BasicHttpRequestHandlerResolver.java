package at.draverel.toolkit.http;

import at.draverel.toolkit.log.ESLLogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerResolver;

/**
 * Implements all HTTP services associated with this server. Uses a list of BasicHttpRequestHandler objects.
 * Each @{link BasicHttpRequestHandler} is asked which service can handle a given HTTP request.
 */
public class BasicHttpRequestHandlerResolver implements HttpRequestHandlerResolver {
    static ESLLogger logger = ESLLogger.getLogger(BasicHttpRequestHandlerResolver.class);

    /**
     * Order of registration matters: lookup returns the first handler whose table matches.
     */
    private final List<BasicHttpRequestHandler> handlers = new CopyOnWriteArrayList<BasicHttpRequestHandler>();

    /**
     * Finds @{link BasicHttpRequestHandler} which can handle a given HTTP request.
     * @param uri Requested URI.
     * @return handler
     */
    @Override
    public HttpRequestHandler lookup(String uri) {
        try {
            URI requestUri = new URI(uri);

            for (BasicHttpRequestHandler handler : handlers)
                if (handler.lookup(requestUri))
                    return handler;
        } catch (URISyntaxException exc) {
            // A malformed URI is logged and falls through to null, meaning no handler.
            logger.logException(exc);
        }

        return null;
    }

    /**
     * Adds @{link BasicHttpRequestHandler} to the list of services.
     * @param handler Request handler to add.
     */
    public void register(BasicHttpRequestHandler handler) {
        handlers.add(handler);
    }
}
