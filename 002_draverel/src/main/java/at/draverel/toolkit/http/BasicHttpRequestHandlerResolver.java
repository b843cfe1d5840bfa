/*
 * Chooses the BasicHttpRequestHandler for an incoming request by asking each registered handler,
 * in list order, whether its routing table matches the request URI. The HTTP service calls lookup
 * once per request, and BasicHttpServer adds and removes handlers.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.log.ESLLogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerMapper;

public class BasicHttpRequestHandlerResolver implements HttpRequestHandlerMapper
	{
	static ESLLogger logger = ESLLogger.getLogger(BasicHttpRequestHandlerResolver.class);

	private final List<BasicHttpRequestHandler> handlers;


	public BasicHttpRequestHandlerResolver()
		{
		// Copy-on-write lets handlers be registered and removed while lookups iterate; each
		// iteration sees a fixed snapshot.
		this.handlers = new CopyOnWriteArrayList<BasicHttpRequestHandler>();
		}

	/**
	 * Checks if BasicHttpRequest is able to resolve the request
	 *
	 * @param request {@link HttpRequest}
	 *
	 * @return {@link HttpRequestHandler} a BasicHttpRequest or null
	 */
	public HttpRequestHandler lookup( HttpRequest request )
		{
		try
			{
			URI requestUri = new URI( request.getRequestLine().getUri() );

			for ( BasicHttpRequestHandler handler : handlers )
				{
				// The first match wins, so list order decides between overlapping routes;
				// registerInFront puts a handler ahead of all others.
				if( handler.lookup( requestUri ) )
					{
					return handler;
					}
				}
			}
		catch ( URISyntaxException exc )
			{
			// A malformed URI is logged and yields null, the same result as no match.
			logger.logException( exc );
			}

		return null;
		}

	/**
	 * @param handler {@link BasicHttpRequestHandler}
	 */
	public void register( BasicHttpRequestHandler handler )
		{
		handlers.add( handler );
		}

	/**
	 * @param handler {@link BasicHttpRequestHandler}
	 */
	public void registerInFront( BasicHttpRequestHandler handler )
		{
		handlers.add( 0, handler );
		}

	public List<BasicHttpRequestHandler> getHandlers()
		{
		// Returns the live list, so changes made through it affect lookup directly.
		return handlers;
		}

	/**
	 * @param handler {@link BasicHttpRequestHandler}
	 */
	public void unregister( BasicHttpRequestHandler handler )
		{
		handlers.remove( handler );
		}

	}
