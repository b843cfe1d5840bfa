package at.draverel.esl.jersey;

import at.draverel.esl.custom.AbstractBlockedRequestHandler;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.log.ESLLogger;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;

import java.net.URI;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Refuses the requests that the blocked request handler blocks, as the legacy web server does:
 * with status 405 and the handler's message.
 */
public class BlockingRequestFilter implements ContainerRequestFilter {

	static ESLLogger logger = ESLLogger.getLogger(BlockingRequestFilter.class);

	private final AbstractBlockedRequestHandler blockedRequestHandler;

	public BlockingRequestFilter(AbstractBlockedRequestHandler blockedRequestHandler) {
		this.blockedRequestHandler = blockedRequestHandler;
	}

	@Override
	public ContainerRequest filter(ContainerRequest request) {
		// The handler gets the path and query, as in the request line of the legacy web server.
		URI requestUri = request.getRequestUri();
		String path = requestUri.getRawQuery() != null ? requestUri.getRawPath() + "?" + requestUri.getRawQuery() : requestUri.getRawPath();
		if (blockedRequestHandler.isBlocked(HttpRequestMethod.valueOf(request.getMethod().toUpperCase()), URI.create(path))) {
			logger.warn("Request %s is blocked", path);
			throw new WebApplicationException(Response.status(405).type("text/plain")
					.entity(blockedRequestHandler.getResponseMessage()).build());
		}
		return request;
	}
}
