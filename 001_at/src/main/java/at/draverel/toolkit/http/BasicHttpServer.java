/*
 * Runs one or more listener threads that all share a single BasicHttpRequestHandlerResolver, so
 * handlers registered here serve every port being listened on. Each listen call starts a new
 * RequestListenerThread at once, and shutdown stops all of them.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.Shutdownable;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLServerSocketFactory;

public class BasicHttpServer implements Shutdownable {

  private final BasicHttpRequestHandlerResolver registry;
  /**
   * A copy-on-write list lets shutdown iterate safely while another thread adds a listener.
   */
  private final List<RequestListenerThread> listenerThreads = new CopyOnWriteArrayList<RequestListenerThread>();

  public BasicHttpServer() {

    this.registry = new BasicHttpRequestHandlerResolver();
  }

  public final void listen(int port, boolean useSSL, int threadPoolSize, SSLServerSocketFactory sslServerSocketFactory,
          boolean verifyClientCertificates) throws WebserviceException {

    // Passes a null address to the full overload.
    listen(port, useSSL, threadPoolSize, sslServerSocketFactory, verifyClientCertificates, null);
  }

  public final void listen(int port, boolean useSSL, int threadPoolSize, SSLServerSocketFactory sslServerSocketFactory,
          boolean verifyClientCertificates, InetAddress address) throws WebserviceException {

    // Each thread receives the shared registry, so handlers can be registered before or after
    // listening starts.
    RequestListenerThread listenerThread = new RequestListenerThread(port, useSSL, registry, threadPoolSize, 1,
            sslServerSocketFactory, verifyClientCertificates, address);
    listenerThreads.add(listenerThread);
    listenerThread.start();
  }

  public final void register(BasicHttpRequestHandler handler) {
    registry.register(handler);
  }

  public final void registerInFront(BasicHttpRequestHandler handler) {
    registry.registerInFront(handler);
  }

  public void unregister(BasicHttpRequestHandler handler) {
    registry.unregister(handler);
  }

  @Override
  public final void shutdown() {
    // Stops every thread and then clears the list; the registry keeps its handlers for any later
    // listen call.
    for (RequestListenerThread thread : listenerThreads) {
      thread.shutdown();
    }
    listenerThreads.clear();
  }

  public BasicHttpRequestHandlerResolver getRegistry() {
    return registry;
  }
}
