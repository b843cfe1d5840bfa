package at.draverel.toolkit.http;

import at.draverel.toolkit.Shutdownable;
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
import javax.net.ssl.SSLSocket;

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

/**
 * Listens for HTTP connections on the supplied port and hands them to a pool of worker threads.  If SSL is requested,
 * <code>ServerSocket</code>s created by the supplied <code>SSLServerSocketFactory</code>, or by the default one if none is
 * supplied, will be used.  Otherwise a standard, unsecured <code>ServerSocket</code> will be constructed.
 *
 */
public class RequestListenerThread extends Thread implements Shutdownable {

    static ESLLogger logger = ESLLogger.getLogger(RequestListenerThread.class);
    /**
     * The number of pending connections allowed on a <code>ServerSocket</code>.
     */
    private static final int
    DEFAULT_SERVER_SOCKET_BACKLOG = 50;
    /**
     * Worker threads get this name prefix through HttpWorkerThreadFactory.
     */
    private static final String THREAD_PREFIX = "http-worker-pool-";
    private final ServerSocket serverSocket;
    private final HttpService httpService;
    private final ExecutorService executor;
    private final DefaultBHttpServerConnectionFactory connectionFactory;
    /**
     * Volatile because shutdown() runs on another thread than run(), and run() reads the flag on
     * every pass of its accept loop.
     */
    private volatile boolean shutdownRequested = false;

    /**
     * Creates the listener together with its worker thread pool.
     *
     * @param port                     the port on which HTTP connections will be received.
     * @param useSSL                   whether a standard socket or SSL socket should be used.
     * @param registry                 an <code>HttpRequestHandlerMapper</code> which will be used to obtain handlers to process
     *                                 received messages.
     * @param threadPoolSize           the number of threads in the thread pool.
     * @param workerThreadPriority     the priority to give the worker threads of the pool.
     * @param sslSocketFactory         if supplied, will be used to create an SSL <code>ServerSocket</code>; ignored if
     *                                 <code>useSSL</code> false.
     * @param verifyClientCertificates if <code>true</code>, the server will request the SSL client certificate and verify it in the SSL
     *                                 handshake.  Ignored if <code>sslSocketFactory</code> is not supplied.
     * @param address                  the local address to which the server socket will be bound. If the address is <code>null</code>,
     *                                 the socket will be bound to all local addresses.
     * @throws WebserviceException if any errors occur during setup of the service.
     */
    public RequestListenerThread(int port,
                                 boolean useSSL,
                                 HttpRequestHandlerMapper registry,
                                 int threadPoolSize,
                                 int workerThreadPriority,
                                 SSLServerSocketFactory sslSocketFactory,
                                 boolean verifyClientCertificates,
                                 InetAddress address) throws WebserviceException {
        // The thread name carries scheme and port, e.g. "https-request-listener-port-8443".
        super(String.format("%s-request-listener-port-%d", useSSL ? "https" : "http", port));
        // Any failure during setup, including failing to bind the port, reaches the caller as a
        // WebserviceException.
        try {
            // Create a server socket, either standard or SSL:
            serverSocket = createServerSocket(port,
                                              useSSL,
                                              verifyClientCertificates,
                                              sslSocketFactory,
                                              address);
            // Set up HTTP protocol processor for incoming connections:
            ImmutableHttpProcessor httpProcessor = new ImmutableHttpProcessor(new HttpResponseInterceptor[] {
                                                                                  new ResponseDate(),
                                                                                  new ResponseServer(),
                                                                                  new ResponseContent(),
                                                                                  new ResponseConnControl()
                                                                              });

            // Set up the HTTP service:
            httpService = new HttpService(httpProcessor,
                                          new NoConnectionReuseStrategy(),
                                          new DefaultHttpResponseFactory(),
                                          registry);

            // Set up a thread pool to service connections from the above service:
            ThreadFactory threadFactory = new HttpWorkerThreadFactory(THREAD_PREFIX, workerThreadPriority);
            // A fixed pool services at most threadPoolSize connections at once; further accepted
            // connections wait in the executor's unbounded queue.
            executor = Executors.newFixedThreadPool(threadPoolSize,
                                                    threadFactory);
            // Each connection gets an 8 * 1024 = 8192 byte buffer.
            connectionFactory = new DefaultBHttpServerConnectionFactory(ConnectionConfig.custom()
                                                                        .setBufferSize(8 * 1024)
                                                                        .build());
        } catch(Exception exc) {
            throw new WebserviceException(exc);
        }
    }

    /**
     * Helper method to create a standard or SSL <code>ServerSocket</code>.
     *
     * @param port                     the port on which the <code>ServerSocket</code> should be opening.
     * @param useSSLSocket             whether a standard socket or SSL socket should be used.
     * @param verifyClientCertificates if <code>true</code>, the server will request the SSL client certificate and verify it in the SSL
     *                                 handshake.  Ignored if <code>sslSocketFactory</code> is not supplied.
     * @param sslSocketFactory         if supplied, will be used to create an SSL <code>ServerSocket</code>; ignored if
     *                                 <code>useSSLSocket</code> false.
     * @param address                  the local address to which the server socket will be bound. If the address is <code>null</code>,
     *                                 the socket will be bound to all local addresses.
     */
    private ServerSocket createServerSocket(int port,
                                            boolean useSSLSocket,
                                            boolean verifyClientCertificates,
                                            SSLServerSocketFactory sslSocketFactory,
                                            InetAddress address) throws IOException {
        // Choosing SSL or plain is fixed here at construction; run() only finds out through the
        // accepted socket's type.
        if(useSSLSocket) {
            if(sslSocketFactory == null) {
                // With no factory supplied, the JVM default SSL factory is used. A null address
                // uses the one-argument overload, which takes the platform default backlog instead
                // of DEFAULT_SERVER_SOCKET_BACKLOG. Client authentication is not set on this path,
                // so verifyClientCertificates has no effect here.
                return (address == null)
                        ? SSLServerSocketFactory.getDefault().createServerSocket(port)
                        : SSLServerSocketFactory.getDefault().createServerSocket(
                                port,
                                DEFAULT_SERVER_SOCKET_BACKLOG,
                                address);
            } else {
                // A null address binds the socket to all local addresses.
                SSLServerSocket socket = (SSLServerSocket) sslSocketFactory.createServerSocket(
                        port,
                        DEFAULT_SERVER_SOCKET_BACKLOG,
                        address);
                // With true, the handshake fails when the client sends no valid certificate. With
                // false, no certificate is required or requested.
                socket.setNeedClientAuth(verifyClientCertificates);
                return socket;
            }
        } else {
            // Plain socket; a null address binds to all local addresses.
            return new ServerSocket(port,
                                    DEFAULT_SERVER_SOCKET_BACKLOG,
                                    address);
        }
    }

    /**
     * Shuts down the request listener thread - the main listener thread and executor pool is shutdown immediately,
     * dropping any in-flight requests.
     */
    @Override
    public void shutdown() {
        // Order matters. The flag is set before the socket is closed, so run() treats the
        // resulting SocketException as expected and leaves its loop. shutdownNow interrupts
        // running workers and drops queued connections that have not started.
        logger.info("Shutdown RequestListenerThread");
        shutdownRequested = true;
        executor.shutdownNow();
        interrupt();
    }

    /**
     * Overridden so that interrupting this thread also closes the server socket. Closing the
     * socket is what unblocks accept(); a thread interrupt alone does not.
     */
    @Override
    public void interrupt() {
        super.interrupt();
        try {
            if(serverSocket != null) {
                serverSocket.close();
            }
        } catch(IOException e) {
            // expect 'Error closing server socket' when forcibly shutting down
        }
    }

    @Override
    public void run() {
        logger.info("Listening on port " + this.serverSocket.getLocalPort());
        while(!shutdownRequested) {
            try {
                // Blocks until a client connects or the server socket is closed.
                Socket socket = this.serverSocket.accept();
                
                // This turns off Nagle's algorithm. Reads on the connection time out after 30 *
                // 1000 = 30000 ms of client silence.
                socket.setTcpNoDelay(true);
                socket.setSoTimeout(30 * 1000);
                DefaultBHttpServerConnection connection = connectionFactory.createConnection(socket);
                // Initialize it if SSL, so we can pick up any socket exceptions now, rather than
                // during servicing of a request:
                if(socket instanceof SSLSocket) {
                    SSLSocket sslSocket = (SSLSocket) socket;
                    try {
                        // The handshake runs on this listener thread, so a stalled client delays
                        // further accepts for up to the 30 s read timeout. On failure the
                        // connection is dropped and the loop goes on to the next accept.
                        sslSocket.startHandshake();
                    } catch(IOException exc) {
                        logger.info("Error during handshake: %s", exc.getMessage());
                        logger.logExceptionIfDebugEnabled(exc);
                        try {
                            socket.close();
                        } catch(IOException closeExc) {
                            // ignore, the connection is being dropped anyway
                        }
                        continue;
                    }
                }

                Runnable worker = new HttpWorker(httpService,
                                                 connection);
                this.executor.execute(worker);
            } catch(SocketException exc) {
                // Once shutdown is requested, continue re-checks the loop condition, which is now
                // false, so the loop ends.
                if(shutdownRequested) {
                    // The 'Socket closed' error is expected when shutting down.
                    continue;
                }
                // Any other socket error stops the listener for good; no more connections are
                // accepted.
                logger.warn("Socket error while initialising worker thread: " + exc.getMessage());
                break;
            } catch(IOException exc) {
                // The request will be dropped, but we carry on.
                logger.warn("HTTP input/output error while initialising worker thread: " + exc.getMessage());
            }
        }
    }
}
