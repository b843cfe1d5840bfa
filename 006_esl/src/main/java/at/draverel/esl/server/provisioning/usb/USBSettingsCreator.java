/*
 * Creates a new USBModuleSettings on each call, reading the current global Config; the environment
 * properties are not used.
 */
package at.draverel.esl.server.provisioning.usb;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.SettingsCreator;

public class USBSettingsCreator implements SettingsCreator {
    @Override
    public ModuleSpecificSettings create(EnvironmentProperties env) {
        return new USBModuleSettings();
    }
}
