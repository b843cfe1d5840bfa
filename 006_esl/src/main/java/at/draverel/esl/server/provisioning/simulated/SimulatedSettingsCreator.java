/*
 * Each call returns a new SimulatedModuleSettings, ignoring env. Each instance reads the thin-mode
 * setting from Config when it is built.
 */
package at.draverel.esl.server.provisioning.simulated;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.SettingsCreator;

public class SimulatedSettingsCreator implements SettingsCreator
{
   @Override
   public ModuleSpecificSettings create(EnvironmentProperties env)
   {
      return new SimulatedModuleSettings();
   }
}
