/*
 * Builds the service status of a thin access point, which keeps no roaming table or task counters
 * of its own. Each status holds common and thin AP 2.0 properties, the slot channel's remote
 * endpoint as server address, JVM properties, thin AP settings read fresh from the configuration
 * manager, and the collected problems. The constructor builds the first document at once, with
 * full visibility.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.toolkit.InitializationException;

import org.joda.time.DateTime;

public class AccessPointThinServiceStatusUpdater extends AccessPointBaseServiceStatusUpdater {
    public AccessPointThinServiceStatusUpdater(AccessPointConfigurationManager configurationManager,
                                               AccessPointSystemAttributes systemAttributes,
                                               AccessPointRuntimeConfiguration runtimeConfiguration,
						ConnectionStatus initialStatus) throws InitializationException {
		super(configurationManager, systemAttributes, runtimeConfiguration, ThinAPVisibilityContext.createFullContext(), initialStatus);
		// Built here so that a status document exists as soon as construction ends.
		updateServiceStatusDocument(DateTime.now());
	}

    @Override
    protected ServiceStatus createServiceStatus(DateTime now) {
        ServiceStatus serviceStatus = new ServiceStatus("Access Point");
        EnvironmentProperties envProperties = envPropertiesHolder.get();

        WirelessChannel channel = configurationManager.getWirelessConfiguration().getChannel();
        super.addCommonProperties(serviceStatus, channel, envProperties, now);
        super.addThinAP20SpecificProperties(serviceStatus);
        serviceStatus.setProperty("server-hostname", "");
        // server-hostname is always empty, and the address is empty too when no channel status
        // provider is set.
        serviceStatus.setProperty("server-address", channelStatusProvider != null ? channelStatusProvider.getSlotChannelRemoteEndpoint() : "");

        super.addJVMProperties(serviceStatus, envProperties, now);

        serviceStatus.setProperty("thinap-mode", true);
        serviceStatus.setProperty("outbound-mode", configurationManager.getThinAPConfiguration().isOutboundModeEnabled().booleanValue());
        // The APC address and port are listed only while outbound mode is on.
        if (configurationManager.getThinAPConfiguration().isOutboundModeEnabled()){
            serviceStatus.setProperty("apc-address", configurationManager.getThinAPConfiguration().getApcAddress());
            serviceStatus.setProperty("apc-port", configurationManager.getThinAPConfiguration().getApcPort());
        }
        serviceStatus.setProperty("protocol-tls", configurationManager.getThinAPConfiguration().isTLSEnabled());

        super.addProblems(serviceStatus, now);

        return serviceStatus;
    }
}
