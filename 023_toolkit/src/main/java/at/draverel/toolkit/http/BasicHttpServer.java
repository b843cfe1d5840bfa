package at.draverel.toolkit.http;

import at.draverel.toolkit.Shutdownable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Default implementation for a HTTP server. Uses @{link RequestListenerThread} to listen on a port.
 *
 * Classes wanting to provide HTTP managed services can register one (or more)
 * @{link at.draverel.toolkit.http.BasicHttpRequestHandler} service objects.
 */
public class BasicHttpServer implements Shutdownable {
    private final BasicHttpRequestHandlerResolver registry;
    /**
     * Copy-on-write lets shutdown iterate while listen adds threads without concurrent
     * modification errors.
     */
    private final List<RequestListenerThread> listenerThreads = new CopyOnWriteArrayList<>();
    
    public BasicHttpServer() {
        // One resolver is shared by all listener threads. A handler registered once serves every
        // port, including ports opened before registration.
        registry = new BasicHttpRequestHandlerResolver();
    }

    /**
     * Creates and starts a request listener thread for this server.
     * @param port HTTP port to use.
     * @param useSSL Enables SSL on the connection.
     * @param threadPoolSize Number of worker threads.
     * @throws WebserviceException if the request listener thread cannot be created.
     */
    public final void listen(int port, boolean useSSL, int threadPoolSize) throws WebserviceException {
        // Each call opens one more port. Calling listen repeatedly runs several listeners over the
        // same handlers.
        RequestListenerThread listenerThread = new RequestListenerThread(port, useSSL, registry, threadPoolSize, 1);
        
        listenerThreads.add(listenerThread);
        listenerThread.start();
    }

    /**
     * Registers a handler for HTTP requests.
     * @param handler Handler for HTTP Requests
     */
    public final void register(BasicHttpRequestHandler handler) {
        registry.register(handler);
    }

    @Override
    public final void shutdown() {
        // Only listeners are stopped; registered handlers remain in the resolver.
        for (RequestListenerThread thread : listenerThreads)
            thread.shutdown();
    }
}
