/*
 * Settings snapshot for USB modules, read from the global Config when it is built. The thin mode
 * value feeds both the common and the reinit holders, and discovery follows the broadcast-listen
 * option. calculateDifferences compares this snapshot's reinit settings with another's and stores
 * the result, which accessPointsRequireReinit then reports. Connection and common settings changes
 * are always reported as absent.
 */
package at.draverel.esl.server.provisioning.usb;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.welrilix.ReinitConfigHolder;
import at.draverel.esl.server.provisioning.welrilix.ReinitFields;

import java.util.Collections;

public class USBModuleSettings implements ModuleSpecificSettings {

    private final CommonConfigHolder serverSettings;

    private final ReinitConfigHolder reinitSettings;
    private boolean reinitSettingsChanged;

    private boolean isDiscoveryEnabled;

    public USBModuleSettings() {
        boolean thinModeEnabled = Config.isAccessPointUseThinMode();

        this.serverSettings = new CommonConfigHolder(thinModeEnabled);
        this.reinitSettings = new ReinitConfigHolder(thinModeEnabled);
        this.reinitSettingsChanged = false;

        this.isDiscoveryEnabled = Config.isListenForAccessPointBroadcastEnabled();
    }

    @Override
    public boolean isDiscoveryEnabled() {
        return isDiscoveryEnabled;
    }

    @Override
    public void calculateDifferences(ModuleSpecificSettings other) {
        if (other != null) {
            USBModuleSettings temp = (USBModuleSettings) other;
            // The other object must be USBModuleSettings or the cast throws. No fields are ignored
            // in the comparison.
            this.reinitSettingsChanged = reinitSettings.isDifferentFrom(temp.reinitSettings, Collections.emptyList());
        } else {
            // A null other counts as no change, so no reinit is requested.
            this.reinitSettingsChanged = false;
        }
    }

    @Override
    public boolean connectionSettingsChanged() {
        return false;
    }

    @Override
    public boolean commonSettingsChanged() {
        return false;
    }

    public CommonConfigHolder getServerSettings() {
        return serverSettings;
    }

    @Override
    public boolean accessPointsRequireReinit() {
        return reinitSettingsChanged;
    }

    @Override
    public boolean thinModeEnabled() {
        // Read from the reinit holder, which was given the same Config value as the server
        // settings.
        return reinitSettings.get(ReinitFields.USE_THIN_MODE).getBoolValue();
    }
}
