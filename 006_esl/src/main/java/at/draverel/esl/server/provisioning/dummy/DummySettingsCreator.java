/*
 * A settings creator that ignores the environment properties and returns a DummySettings carrying
 * the thin mode flag fixed at construction.
 */
package at.draverel.esl.server.provisioning.dummy;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.SettingsCreator;

public class DummySettingsCreator implements SettingsCreator {

    private final boolean thinModeEnabled;

    public DummySettingsCreator(boolean thinModeEnabled) {
        this.thinModeEnabled = thinModeEnabled;
    }

    @Override
    public ModuleSpecificSettings create(EnvironmentProperties environmentProperties) {
        // Each call builds a fresh instance, so callers never share one settings object.
        return new DummySettings(thinModeEnabled);
    }
}
