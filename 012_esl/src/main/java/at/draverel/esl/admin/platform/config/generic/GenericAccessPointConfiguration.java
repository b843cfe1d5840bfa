/*
 * Read-only view of an access point's configuration on top of the generic platform configuration:
 * it exposes the auto, wireless, MSP, broadcast and network sections through getters. It declares
 * no setters, so a caller holding only this type can read these sections but cannot change them
 * through it.
 */
package at.draverel.esl.admin.platform.config.generic;

import at.draverel.esl.admin.platform.config.GenericPlatformConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.msp.MSPConfiguration;

public interface GenericAccessPointConfiguration extends GenericPlatformConfiguration {
    public AutoConfiguration getAutoConfiguration();
    public WirelessConfiguration getWirelessConfiguration();
    public MSPConfiguration getMSPConfiguration();
    public BroadcastConfiguration getBroadcastConfiguration();
    public NetworkConfiguration getNetworkConfiguration();
}
