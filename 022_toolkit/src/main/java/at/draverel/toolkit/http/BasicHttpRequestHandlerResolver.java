/*
 * Resolves an incoming HTTP request to the first registered handler whose lookup accepts the
 * parsed request URI, scanning the handlers in list order. Registering, inserting at the front,
 * removing and taking snapshots all lock the same list. Because of that, handlers can be changed
 * while requests are being resolved.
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
	
	private final List<BasicHttpRequestHandler> handlers;

	public BasicHttpRequestHandlerResolver() {
		this.handlers = new ArrayList<BasicHttpRequestHandler>();
	}

	public HttpRequestHandler lookup(final HttpRequest request) {
		try {
			// A request line that is not a valid URI is logged and yields null, the same result as
			// no handler matching.
			URI requestUri = new URI(request.getRequestLine().getUri());
			synchronized (this.handlers) {
				for (BasicHttpRequestHandler handler : this.handlers)
					if (handler.lookup(requestUri))
						return handler;
			}
		} catch (URISyntaxException e) {
			logger.logException(e);
		}
		return null;
	}

	public void register(BasicHttpRequestHandler handler) {
		synchronized (this.handlers) {
			this.handlers.add(handler);
		}
	}
	
	public void registerInFront(BasicHttpRequestHandler handler) {
		synchronized (this.handlers) {
			// Putting the handler at index 0 makes it win over every earlier registration for any
			// URI that both accept.
			this.handlers.add(0, handler);
		}
	}
	
	public List<BasicHttpRequestHandler> getHandlers() {
		synchronized (this.handlers) {
			// The copy is taken under the lock so callers can iterate without holding it; handlers
			// registered later do not show up in it.
			return Collections.unmodifiableList(new ArrayList<BasicHttpRequestHandler>(this.handlers));
		}
	}

	public void unregister(BasicHttpRequestHandler handler) {
		synchronized (this.handlers) {
			this.handlers.remove(handler);
		}
	}

}
