/*
 * Rejects a request with 403 when the local address it arrived on belongs to an interface whose
 * name is in the disabled collection. The interface names and addresses come from the network
 * status generator. The server request is injected per thread, and without it every request
 * passes.
 */
package at.draverel.esl.jersey;

import at.draverel.esl.admin.platform.NetworkProperty;
import at.draverel.esl.network.NetworkStatus;
import at.draverel.esl.network.NetworkStatusGenerator;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;

import java.util.Collection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.glassfish.grizzly.http.server.Request;

/**
 * Refuses API requests that arrive on the address of a disabled network interface
 * ("--disabled-interfaces").
 */
public class DisabledNetworkInterfaceFilter implements ContainerRequestFilter {

	static ESLLogger logger = ESLLogger.getLogger(DisabledNetworkInterfaceFilter.class);

	private final Collection<String> disabledNetworkInterfaces;
	private final NetworkStatusGenerator networkStatusGenerator;

	/**
	 * Injected by Jersey, this gives the server request of the current thread, which carries the
	 * local address the request came in on.
	 */
	@Context
	private ThreadLocal<Request> httpRequest;

	public DisabledNetworkInterfaceFilter(Collection<String> disabledNetworkInterfaces, NetworkStatusGenerator networkStatusGenerator) {
		this.disabledNetworkInterfaces = disabledNetworkInterfaces;
		this.networkStatusGenerator = networkStatusGenerator;
	}

	@Override
	public ContainerRequest filter(ContainerRequest request) {
		// A null injection skips the check, so requests pass unfiltered.
		if (httpRequest != null && isDisabledAddress(httpRequest.get().getLocalAddr())) {
			throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).type("text/plain")
					.entity("Requests on this network interface not allowed").build());
		}
		return request;
	}

	private boolean isDisabledAddress(String localAddress) {
		NetworkStatus networkStatus = networkStatusGenerator.getNetworkStatus();
		if (networkStatus == null) {
			// The status is built on first use and later refreshed by the service.
			try {
				networkStatusGenerator.updateNetworkStatus();
				networkStatus = networkStatusGenerator.getNetworkStatus();
			} catch (InitializationException exc) {
				// If the interfaces cannot be read, the request is let through rather than
				// refused, and the failure is only logged.
				logger.warn("Could not read network interfaces: %s", exc.getMessage());
				return false;
			}
		}
		for (NetworkProperty networkProperty : networkStatus.getNetworkProperties()) {
			// Both conditions must hold: the interface name is listed as disabled, and its address
			// string equals the local address exactly. A request to another address of the same
			// host still passes.
			if (disabledNetworkInterfaces.contains(networkProperty.getInterfaceName()) && localAddress.equals(networkProperty.getAddress())) {
				return true;
			}
		}
		return false;
	}
}
