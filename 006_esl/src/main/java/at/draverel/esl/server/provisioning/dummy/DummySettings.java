/*
 * Module settings that report no change of any kind and always enable discovery. Only the thin
 * mode flag given at construction varies.
 */
package at.draverel.esl.server.provisioning.dummy;

import at.draverel.esl.server.provisioning.ModuleSpecificSettings;

public class DummySettings implements ModuleSpecificSettings {

    private final boolean thinModeEnabled;

    public DummySettings(boolean thinModeEnabled) {
        this.thinModeEnabled = thinModeEnabled;
    }

    @Override
    public boolean connectionSettingsChanged() {
        return false;
    }

    @Override
    public void calculateDifferences(ModuleSpecificSettings oldSettings) {

    }

    @Override
    public boolean commonSettingsChanged() {
        return false;
    }

    @Override
    public boolean isDiscoveryEnabled() {
        return true;
    }

    @Override
    public boolean accessPointsRequireReinit() {
        return false;
    }

    @Override
    public boolean thinModeEnabled() {
        return thinModeEnabled;
    }
}
