/*
 * Supplies this module's settings by returning a new LancomModuleSettings on every call, without
 * reading the given environment properties.
 */
package at.draverel.esl.server.provisioning.lancom;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.SettingsCreator;

public class LancomSettingsCreator implements SettingsCreator {

	@Override
	public ModuleSpecificSettings create(EnvironmentProperties env) {
		return new LancomModuleSettings();
	}

}
