/*
 * Accept loop of an HTTP or HTTPS server. The constructor binds the ServerSocket, and run accepts
 * sockets, binds each to a DefaultHttpServerConnection and gives it to an HttpWorker on a
 * fixed-size pool; HttpService there dispatches to handlers resolved by the registry. Callers
 * construct it, call start, and later call shutdown. shutdown sets a volatile flag, stops the pool
 * and closes the server socket through interrupt, which unblocks accept so the loop can exit.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLServerSocketFactory;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerResolver;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class RequestListenerThread extends Thread implements Shutdownable {

    static ESLLogger logger = ESLLogger.getLogger(RequestListenerThread.class);
    private final ServerSocket serverSocket;
    private final HttpParams params;
    private final HttpService httpService;
    private final ExecutorService executor;
    /**
     * Volatile because shutdown runs on another thread while this thread loops on the flag.
     */
    private volatile boolean shutdownRequested = false;

    /**
     * Creates a new RequestListenerThread instance.
     *
     * @param port
     * @param registry
     * @throws WebserviceException instantiation of {@link RequestListenerThread} failed
     */
    public RequestListenerThread(final int port, final boolean ssl, final HttpRequestHandlerResolver registry,
                                 final int threadPoolSize, final int workerThreadPriority) throws WebserviceException {
        // Thread name from scheme and port, e.g. port 8080 without ssl gives
        // "http-request-listener-port-8080".
        super(String.format("%s-request-listener-port-%d", ssl ? "https" : "http", port));

        try {
            // The port is bound here, so a port already in use fails construction with
            // WebserviceException instead of failing later in run.
            serverSocket = createServerSocket(port, ssl);

            params = new BasicHttpParams();
            // Per connection: 30 s read timeout, an 8 KiB socket buffer, no stale-connection
            // check, Nagle disabled, and the Server header value.
            this.params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 30000).setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
                    .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false).setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                    .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "HttpComponents/1.1");

            // These interceptors add the Date, Server, content-length or chunked-encoding, and
            // Connection headers to each response.
            final BasicHttpProcessor httpProcessor = new BasicHttpProcessor();
            httpProcessor.addInterceptor(new ResponseDate());
            httpProcessor.addInterceptor(new ResponseServer());
            httpProcessor.addInterceptor(new ResponseContent());
            httpProcessor.addInterceptor(new ResponseConnControl());

            httpService = new HttpService(httpProcessor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory(), registry, this.params);

            final ThreadFactory threadFactory = new HttpWorkerThreadFactory(workerThreadPriority);
            // At most threadPoolSize connections are served at once, and the pool queues the rest;
            // a non-positive size throws IllegalArgumentException, which surfaces as
            // WebserviceException.
            executor = Executors.newFixedThreadPool(threadPoolSize, threadFactory);

        } catch (final Exception exc) {
            throw new WebserviceException(exc);
        }
    }

    private ServerSocket createServerSocket(final int port, final boolean useSSLSocket) throws IOException {
        if (useSSLSocket) {
            // The default SSL factory takes its key material from the JVM's default keystore
            // settings.
            SSLServerSocketFactory serverSocketFactory = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();

            return serverSocketFactory.createServerSocket(port);
        }

        return new ServerSocket(port);
    }

    @Override
    public void shutdown() {
        logger.info("Shutdown RequestListenerThread");

        // Set before the socket is closed, so the SocketException that accept then throws is
        // recognized as shutdown and not logged.
        shutdownRequested = true;

        // Interrupts running workers and drops connections still queued.
        executor.shutdownNow();

        interrupt();
    }

    @Override
    public void interrupt() {
        // Closing the socket is what wakes a thread blocked in accept, since accept does not react
        // to a thread interrupt.
        super.interrupt();

        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignore) {
        }
    }

    @Override
    public void run() {
        logger.info("Listening on port " + serverSocket.getLocalPort());

        while (!shutdownRequested) {
            Socket socket = null;
            try {
                // Blocks until a client connects or the server socket is closed.
                socket = serverSocket.accept();
                final DefaultHttpServerConnection connection = new DefaultHttpServerConnection();
                connection.bind(socket, params);

                final Runnable worker = new HttpWorker(httpService, connection);

                executor.execute(worker);
                // Cleared after the hand-off so the finally block does not close a socket the
                // worker now owns.
                socket = null;
            } catch (SocketException exc) {
                // Outside shutdown, a SocketException from accept itself (socket still null) ends
                // the loop. One thrown after accept only drops that socket and the loop continues.
                if(!shutdownRequested) {
                    logger.warn("Socket error while initialising worker thread: " + exc.getMessage());
                    if (socket == null) {
                        break;
                    }
                }
            } catch (final IOException exc) {
                logger.warn("HTTP input/output error while initialising worker thread: " + exc.getMessage());
            } finally {
                // Closes an accepted socket whose hand-off to a worker failed.
                StreamUtils.close(socket);
            }
        }
    }
}
