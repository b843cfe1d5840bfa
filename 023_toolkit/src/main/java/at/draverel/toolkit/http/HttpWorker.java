/*
 * Serves one accepted server connection: it runs HttpService.handleRequest once with a fresh
 * context, logs any failure by kind, then shuts the connection down. The listener thread creates
 * one per accepted socket and runs it on its worker pool.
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

    public HttpWorker(final HttpService service, final HttpServerConnection connection) {
        this.service = service;
        this.connection = connection;
    }

    @Override
    public void run() {
        // A fresh context with no parent for each connection, so attributes set while serving one
        // request are not seen by another.
        final HttpContext context = new BasicHttpContext(null);
        try {
            try {
                // Only one request is handled; the finally block then shuts the connection down,
                // so the connection is not kept alive for a second request.
                service.handleRequest(connection, context);
            } catch (final ConnectionClosedException exc) {
                logger.warn("Client closed connection");

                logger.logExceptionIfDebugEnabled(exc);
            } catch (final IOException exc) {
                logger.warn("HTTP input/output error: " + exc.getMessage());

                logger.logExceptionIfDebugEnabled(exc);
            } catch (final HttpException exc) {
                logger.warn("Unrecoverable HTTP protocol violation: " + exc.getMessage());

                logger.logExceptionIfDebugEnabled(exc);
            } catch (final Exception exc) {
                logger.logException(exc);
            } finally {
                // shutdown can itself throw IOException; the outer try catches it and drops it.
                connection.shutdown();
            }
        } catch (final IOException ignore) {
        }
    }
}
