/*
 * Serves one accepted server connection. It passes the connection to HttpService once with a fresh
 * context, so at most one request/response exchange is handled per run. Failures are logged by
 * kind, and the connection is shut down in every case afterwards.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class HttpWorker implements Runnable {
	static ESLLogger logger = ESLLogger.getLogger(HttpWorker.class);
	
	private final HttpService service;
	private final HttpServerConnection connection;

	public HttpWorker(HttpService service, HttpServerConnection connection) {
		this.service = service;
		this.connection = connection;
	}

	@Override
	public void run() {
		// A null parent gives each run an empty context with no shared attributes.
		HttpContext context = new BasicHttpContext(null);

		try {
			service.handleRequest(connection, context);
		} catch (ConnectionClosedException e) {
			logger.warn("Client closed connection");
			logger.logExceptionIfDebugEnabled(e);
		} catch (IOException e) {
			logger.warn("HTTP input/output error: " + e.getMessage());
			logger.logExceptionIfDebugEnabled(e);
		} catch (HttpException e) {
			logger.warn("Unrecoverable HTTP protocol violation: " + e.getMessage());
			logger.logExceptionIfDebugEnabled(e);
		} catch (Exception e) {
			// Any other exception, such as a runtime error from a request handler, is logged in
			// full whatever the debug level.
			logger.logException(e);
		} finally {
			// Errors on shutdown are ignored because the connection is discarded either way.
			try {
				connection.shutdown();
			} catch (IOException ignore) {
			}
		}
	}
}
