/*
 * Mounts a thin access point's HTTP handlers on the shared ESL HTTP server under the path prefix
 * "/ap/<accessPointId>", instead of running a server of its own. startServer takes the handlers
 * from the given BasicHttpServer registry, prefixes their paths and registers them on the shared
 * server. stopServer and shutdown unregister them again, and shutdown uses the list captured by
 * startServer, so startServer must run first. createServiceAddress gives the matching address on
 * listenPort with the prefix plus a trailing slash.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.controller.ThinAccessPointWebServerConfiguration;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.server.http.ESLServiceHttpServer;
import at.draverel.toolkit.http.BasicHttpRequestHandler;
import at.draverel.toolkit.http.BasicHttpServer;
import at.draverel.toolkit.http.WebserviceException;

import java.util.List;

public class IntegratedThinAPWebServerConfiguration implements ThinAccessPointWebServerConfiguration {
	private final int accessPointId;
	private final ESLServiceHttpServer eslHttpServer;
	private final int listenPort;

	private List<BasicHttpRequestHandler> handlers;
	
	public IntegratedThinAPWebServerConfiguration(int accessPointId, ESLServiceHttpServer eslHttpServer, int listenPort) {
		this.accessPointId = accessPointId;
		this.eslHttpServer = eslHttpServer;
		this.listenPort = listenPort;
	}

	public int getAccessPointId() {
		return accessPointId;
	}

	public ServiceAddress createServiceAddress(boolean ssl, String ipAddress) {
		return new ServiceAddress(ssl, ipAddress, listenPort, getPrefix() + "/");
	}

	public void startServer(BasicHttpServer httpServer) throws WebserviceException {
		handlers = httpServer.getRegistry().getHandlers();

		// Walks the handlers from last to first while each one is registered in front, so that the
		// first handler is the last to be placed in front.
		for (int index = handlers.size() - 1; index >= 0; index --) {
			final BasicHttpRequestHandler handler = handlers.get(index);

			handler.addPathPrefix(getPrefix());
			
			eslHttpServer.registerInFront(handler);
		}
	}

	/**
	 * Unregisters the handlers currently in the given server's registry, not the list saved by
	 * startServer.
	 */
	public void stopServer(BasicHttpServer httpServer) {
		final List<BasicHttpRequestHandler> tempHandlers = httpServer.getRegistry().getHandlers();
		for (final BasicHttpRequestHandler requestHandler : tempHandlers) {
			eslHttpServer.unregister(requestHandler);
		}
	}

	private String getPrefix() {
		return String.format("/ap/%d", getAccessPointId());
	}

	@Override
	public String toString() {
		return String.format("integrated for AP %d", getAccessPointId());
	}

	public void shutdown() {
		for (final BasicHttpRequestHandler handler : handlers) {
			eslHttpServer.unregister(handler);
		}
	}
}
