/*
 * Accepts plain TCP or TLS connections on one port and hands each one to a fixed pool of worker
 * threads that run HttpWorker with a shared HttpService. Callers build the listener and then start
 * it as a thread; run() blocks in accept() until shutdown() sets the flag, stops the pool and
 * closes the server socket. Responses get Date, Server, Content and Connection headers from the
 * processor chain.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import org.apache.http.HttpResponseInterceptor;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.impl.DefaultBHttpServerConnectionFactory;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.protocol.HttpRequestHandlerMapper;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class RequestListenerThread extends Thread implements Shutdownable {

    static ESLLogger logger = ESLLogger.getLogger(RequestListenerThread.class);

    private final ServerSocket serverSocket;
    private final HttpService httpService;
    private final ExecutorService executor;
    private final DefaultBHttpServerConnectionFactory connectionFactory;

    /**
     * Volatile because shutdown() writes it from another thread while run() reads it on every loop
     * pass.
     */
    private volatile boolean shutdownRequested = false;

    public RequestListenerThread(int port, final boolean useSSLSocket,
            final HttpRequestHandlerMapper registry,
            int threadPoolSize, int workerThreadPriority,
            SSLServerSocketFactory sslSocketFactory,
            boolean verifyClientCertificates) throws WebserviceException {
        this(port, useSSLSocket, registry, threadPoolSize, workerThreadPriority, sslSocketFactory, verifyClientCertificates, null);
    }

    /**
     * @param address the local address the server socket is bound to; null binds it to all local addresses
     */
    public RequestListenerThread(int port, final boolean useSSLSocket,
            final HttpRequestHandlerMapper registry,
            int threadPoolSize, int workerThreadPriority,
            SSLServerSocketFactory sslSocketFactory,
            boolean verifyClientCertificates, InetAddress address) throws WebserviceException {

        // Example thread name: port 8443 with TLS gives "https-request-listener-port-8443".
        super(String.format("%s-request-listener-port-%d", useSSLSocket ? "https" : "http", port));
        try {

            // The socket is bound here, so a port that is in use fails in the constructor and is
            // wrapped in WebserviceException, not later in run().
            serverSocket = createServerSocket(port, useSSLSocket, verifyClientCertificates, sslSocketFactory, address);

            ImmutableHttpProcessor httpProcessor = new ImmutableHttpProcessor(new HttpResponseInterceptor[] {
                    new ResponseDate(),
                    new ResponseServer(),
                    new ResponseContent(),
                    new ResponseConnControl()
            });

            // NoConnectionReuseStrategy never keeps a connection alive, so each accepted socket
            // serves one request.
            httpService = new HttpService(httpProcessor, new NoConnectionReuseStrategy(),
                    new DefaultHttpResponseFactory(), registry);
            ThreadFactory threadFactory = new HttpWorkerThreadFactory(workerThreadPriority);
            executor = Executors.newFixedThreadPool(threadPoolSize, threadFactory);
            // Each server connection uses an 8192-byte buffer.
            connectionFactory = new DefaultBHttpServerConnectionFactory(ConnectionConfig.custom().setBufferSize(8192).build());

        } catch (Exception exc) {
            throw new WebserviceException(exc);
        }
    }

    private ServerSocket createServerSocket(int port, final boolean useSSLSocket,
            boolean verifyClientCertificates,
            SSLServerSocketFactory sslSocketFactory, InetAddress address) throws IOException {
        if (useSSLSocket) {
            if (sslSocketFactory == null) {
                // A null factory falls back to the JVM default SSL server socket factory.
                sslSocketFactory = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();
            }
            // A backlog of 0 lets the socket implementation choose its default queue length; a
            // null address binds to all local addresses.
            SSLServerSocket socket = (SSLServerSocket) sslSocketFactory.createServerSocket(port, 0, address);
            // When true, the TLS handshake fails for clients that send no acceptable certificate.
            socket.setNeedClientAuth(verifyClientCertificates);
            return socket;
        }
        return new ServerSocket(port, 0, address);
    }

    @Override
    public void shutdown() {
        logger.info("Shutdown RequestListenerThread");
        shutdownRequested = true;
        // shutdownNow interrupts the running workers and drops queued connections that have not
        // started.
        executor.shutdownNow();
        interrupt();
    }

    @Override
    public void interrupt() {
        super.interrupt();

        // accept() does not react to a thread interrupt; closing the socket makes it throw a
        // SocketException. The flag is already set, so run() exits quietly.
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
                // Set up HTTP connection
                socket = this.serverSocket.accept();
                socket.setTcpNoDelay(true);
                // Each accepted socket gets a 30-second read timeout, so a silent client cannot
                // hold a worker forever.
                socket.setSoTimeout(30000);

                DefaultBHttpServerConnection conn = this.connectionFactory.createConnection(socket);

                // Start worker thread
                Runnable worker = new HttpWorker(this.httpService, conn);
                this.executor.execute(worker);
                // Ownership passes to the worker here, so the finally block must not close this
                // socket.
                socket = null;
            } catch (SocketException exc) {
                // During shutdown, the SocketException from the closed server socket is expected,
                // and the loop ends through the flag.
                if(!shutdownRequested) {
                    logger.warn("Socket error while initialising worker thread: " + exc.getMessage());
                    // Only a failed accept ends the loop; a failure on the accepted socket drops
                    // that one connection.
                    if (socket == null) {
                        break;
                    }
                }
            } catch (IOException exc) {
                // Other I/O errors drop only this connection, and the loop keeps accepting.
                logger.warn("HTTP input/output error while initialising worker thread: " + exc.getMessage());
            } finally {
                StreamUtils.close(socket);
            }
        }
    }
}
