/*
 * Maps each request to the first registered BasicHttpRequestHandler, in list order, whose routing
 * table accepts the request URI. Every access to the handler list is synchronized on the list
 * itself, so handlers can be registered or removed while other threads look them up.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.log.ESLLogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerMapper;

public class BasicHttpRequestHandlerResolver implements HttpRequestHandlerMapper {
  static ESLLogger logger = ESLLogger.getLogger(BasicHttpRequestHandlerResolver.class);

  private final List<BasicHttpRequestHandler> handlers = new ArrayList<BasicHttpRequestHandler>();

  /**
   * Returns null when no handler matches or when the request URI cannot be parsed.
   */
  public HttpRequestHandler lookup(HttpRequest request) {
    try {
      URI requestUri = new URI(request.getRequestLine().getUri());

      synchronized (handlers) {
        for (BasicHttpRequestHandler handler : handlers) {
          if (handler.lookup(requestUri)) {
            return handler;
          }
        }
      }
    } catch (URISyntaxException exc) {
      logger.logException(exc);
    }
    return null;
  }

  public void register(BasicHttpRequestHandler handler) {
    synchronized (handlers) {
      handlers.add(handler);
    }
  }

  /**
   * Inserting at the front gives this handler precedence over all handlers registered before it.
   */
  public void registerInFront(BasicHttpRequestHandler handler) {
    synchronized (handlers) {
      handlers.add(0, handler);
    }
  }

  public List<BasicHttpRequestHandler> getHandlers() {
    synchronized (handlers) {
      // Returns a read-only copy, so callers see a snapshot and later registrations do not change
      // it.
      return Collections.unmodifiableList(new ArrayList<BasicHttpRequestHandler>(handlers));
    }
  }

  public void unregister(BasicHttpRequestHandler handler) {
    synchronized (handlers) {
      // Removes the first equal element; nothing happens if the handler is not registered.
      handlers.remove(handler);
    }
  }
}
