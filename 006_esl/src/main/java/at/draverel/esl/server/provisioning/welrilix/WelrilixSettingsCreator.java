/*
 * Implements SettingsCreator so provisioning can get welrilix module settings built from the given
 * environment properties.
 */
package at.draverel.esl.server.provisioning.welrilix;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.SettingsCreator;

public class WelrilixSettingsCreator implements SettingsCreator{

	@Override
	public ModuleSpecificSettings create(EnvironmentProperties env) {
		// Each call returns a new instance, and nothing is cached here.
		return new WelrilixModuleSettings(env);
	}

}
