/*
 * Thin access point status updater that starts as ONLINE and stamps each listener-triggered update
 * with the current clock.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.toolkit.InitializationException;

import org.joda.time.DateTime;

public class AccessPointBasicCommonDataListener extends AccessPointThinServiceStatusUpdater implements AccessPointCommonDataListener {
    
    public AccessPointBasicCommonDataListener(AccessPointConfigurationManager configurationManager,
                                              AccessPointSystemAttributes systemAttributes,
                                              AccessPointRuntimeConfiguration runtimeConfiguration)
            throws InitializationException {
        // The initial connection status is fixed to ONLINE rather than passed in by the caller.
        super(configurationManager, systemAttributes, runtimeConfiguration, ConnectionStatus.ONLINE);
    }
        
    @Override
    public void updateServiceStatus(boolean fullUpdate) {
        // The time is taken on each call, while fullUpdate still decides whether environment
        // properties are refreshed.
        super.update(fullUpdate, DateTime.now());
    }
}
