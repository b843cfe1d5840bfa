/*
 * Callback contract through which firmware version, wireless channel and maximum window size
 * settings are pushed to a receiver.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.toolkit.Version;

public interface AccessPointSettingsReceiver {

    void updateFirmaware(Version firmwareVersion);

    void updateChannel(WirelessChannel channel);

    void updateMaxAllowedWindowSize(int maxAllowedWindowSize);

}
