/*
 * Applies access point settings to a local AccessPoint object: only a firmware update has an
 * effect, and it is written straight to the wrapped access point, while channel and window size
 * updates are accepted and ignored.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.accesspoint.AccessPoint;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.toolkit.Version;

public class APLocalSettingsReceiver implements AccessPointSettingsReceiver {

    private final AccessPoint accessPoint;

    public APLocalSettingsReceiver(AccessPoint accessPoint) {
        this.accessPoint = accessPoint;
    }

    @Override
    public void updateFirmaware(Version firmwareVersion) {
        accessPoint.setFirmwareVersion(firmwareVersion);
    }

    @Override
    public void updateChannel(WirelessChannel channel) {
    }

    @Override
    public void updateMaxAllowedWindowSize(int maxAllowedWindowSize) {
    }
}
