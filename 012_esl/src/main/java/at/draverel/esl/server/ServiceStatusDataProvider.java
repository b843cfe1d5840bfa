/*
 * Builds the status through the base class, then adds network properties with hostname resolution
 * requested, then sets the device mode to SOFTWARE.
 */
package at.draverel.esl.server;

import at.draverel.esl.core.ServiceStatus;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;

public class ServiceStatusDataProvider extends AbstractServiceStatusDataProvider {

	@Override
	public ServiceStatus initServiceStatus(Version version) throws InitializationException {
		ServiceStatus serviceStatus = super.initServiceStatus(version);
		super.updateNetworkProperties(serviceStatus, true);
		serviceStatus.setProperty("device-mode", "SOFTWARE");
		return serviceStatus;
	}

}
