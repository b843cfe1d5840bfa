/*
 * Contract for turning an EnvironmentProperties value into module-specific settings;
 * implementations supply the conversion.
 */
package at.draverel.esl.server.provisioning;

import at.draverel.esl.admin.platform.EnvironmentProperties;

public interface SettingsCreator {

    public ModuleSpecificSettings create(EnvironmentProperties property);
}
