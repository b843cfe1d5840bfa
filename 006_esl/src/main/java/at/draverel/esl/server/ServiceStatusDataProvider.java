/*
 * Fills a service status with the parent's base values and network properties, then marks the
 * device mode as software and records the installation path derived from this class's location.
 */
package at.draverel.esl.server;

import at.draverel.esl.core.ServiceStatus;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.file.FileUtils;

public class ServiceStatusDataProvider extends AbstractServiceStatusDataProvider {

    @Override
    public void initServiceStatus(ServiceStatus serviceStatus, Version version) throws InitializationException {
        super.initServiceStatus(serviceStatus, version);
        super.updateNetworkProperties(serviceStatus, true);
        serviceStatus.setProperty("device-mode", "SOFTWARE");
        serviceStatus.setProperty("installation-path", FileUtils.getInstallationPath(getClass()));
    }
}
