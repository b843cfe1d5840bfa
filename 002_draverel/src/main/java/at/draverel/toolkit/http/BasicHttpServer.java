package at.draverel.toolkit.http;

import at.draverel.toolkit.Shutdownable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import java.net.InetAddress;

import javax.net.ssl.SSLServerSocketFactory;

public class BasicHttpServer implements Shutdownable
	{
	private final BasicHttpRequestHandlerResolver registry;
	/**
	 * Copy-on-write so shutdown can iterate while another thread calls listen.
	 */
	private final List<RequestListenerThread> listenerThreads = new CopyOnWriteArrayList<RequestListenerThread>();
	
	public BasicHttpServer()
		{
		registry = new BasicHttpRequestHandlerResolver();
		}

	/**
	 * Creates a new RequestListenerThread and starts it
	 *
	 * @param port                         int, the port.
	 * @param useSSL                       true or false
	 * @param threadPoolSize               int the number of threads for the HTTP server
	 * @param sslServerSocketFactory       SSLServerSocketFactory to build a SSLServerSocket for the use of SSL.
	 *                                     Can be NULL if not used.
	 * @param verifyClientCertificates     if false, Client certificates are not checked.
	 */
	public final void listen( int port, boolean useSSL, int threadPoolSize, SSLServerSocketFactory sslServerSocketFactory, boolean verifyClientCertificates ) throws WebserviceException
		{
		listen( port, useSSL, threadPoolSize, sslServerSocketFactory, verifyClientCertificates, null );
		}

	/**
	 * @param address the local address to listen on; null listens on all local addresses
	 */
	public final void listen( int port, boolean useSSL, int threadPoolSize, SSLServerSocketFactory sslServerSocketFactory, boolean verifyClientCertificates, InetAddress address ) throws WebserviceException
		{
		// Each call starts one more listener thread; all listeners share one registry, so handlers
		// registered later reach every port.
		RequestListenerThread listenerThread = new RequestListenerThread( port, useSSL, registry, threadPoolSize, 1, sslServerSocketFactory, verifyClientCertificates, address );
		listenerThreads.add(listenerThread);
		listenerThread.start();
		}

	/**
	 * @param handler {@link BasicHttpRequestHandler}
	 */
	public final void register( BasicHttpRequestHandler handler )
		{
		registry.register( handler );
		}

	/**
	 * @param handler {@link BasicHttpRequestHandler}
	 */
	public final void registerInFront( BasicHttpRequestHandler handler )
		{
		registry.registerInFront(handler);
		}

	/**
	 * @param handler {@link BasicHttpRequestHandler}
	 */
	public void unregister( BasicHttpRequestHandler handler )
		{
		registry.unregister( handler );
		}

	@Override
	public final void shutdown()
		{
		for ( RequestListenerThread listenerThread : listenerThreads )
			{
			listenerThread.shutdown();
			}
		// Cleared so a later shutdown does not stop the same threads again; listen can start new
		// ones afterwards.
		listenerThreads.clear();
		}

	public BasicHttpRequestHandlerResolver getRegistry()
		{
		return registry;
		}

	}
