/*
 * Stores thin access point configuration for the UDP variant, with the wireless channel fixed to
 * CHANNEL_0.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.core.WirelessChannel;

public class UDPConfigurationStorage extends ThinConfigurationStorage {

    public UDPConfigurationStorage(ThinAccessPointConfiguration configuration) {
        super(configuration, WirelessChannel.CHANNEL_0);
    }

}
