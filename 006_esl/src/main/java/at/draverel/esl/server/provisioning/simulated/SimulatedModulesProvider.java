/*
 * Bundles the simulated module implementations for the SIMULATED access point type. Every module
 * is created once in the constructor, and each getter returns that same instance on every call.
 * State that a module keeps, such as received settings or the SSL flag, is therefore shared by
 * everyone using this provider. The settings creator produces the SimulatedModuleSettings that the
 * decision logic casts received settings to.
 */
package at.draverel.esl.server.provisioning.simulated;

import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.server.provisioning.AccessPointModulesProvider;
import at.draverel.esl.server.provisioning.SettingsCreator;
import at.draverel.esl.server.provisioning.configuration.ConfigurationModule;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionLogicModule;
import at.draverel.esl.server.provisioning.discovery.DiscoveryModule;
import at.draverel.esl.server.provisioning.service.ServiceModule;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdateModule;

public class SimulatedModulesProvider implements AccessPointModulesProvider
{
   private final SimulatedConfigurationModule configurationModule;
   private final SimulatedDiscoveryModule discoveryModule;
   private final SimulatedDecisionLogicModule decisionLogicModule;
   private final SimulatedServiceModule serviceModule;
   private final SimulatedSettingsCreator settingsCreator;
   private final SimulatedSoftwareUpdateModule softwareUpdateModule;

   public SimulatedModulesProvider()
   {
      this.configurationModule = new SimulatedConfigurationModule();
      this.discoveryModule = new SimulatedDiscoveryModule();
      // With both flags false, the decision logic relies on received settings, so it needs a
      // receive with SimulatedModuleSettings before thin mode or reinit are queried. Its
      // thinModeEnabled argument is then never read.
      this.decisionLogicModule = new SimulatedDecisionLogicModule(false, false);
      this.serviceModule = new SimulatedServiceModule();
      // This creator yields SimulatedModuleSettings, the type that the decision logic and the
      // settings' own calculateDifferences cast to.
      this.settingsCreator = new SimulatedSettingsCreator();
      this.softwareUpdateModule = new SimulatedSoftwareUpdateModule();
   }

   @Override
   public AccessPointType getAccessPointType()
   {
      // Identifies this provider's modules as the ones for SIMULATED access points.
      return AccessPointType.SIMULATED;
   }

   @Override
   public DiscoveryModule getDiscoveryModule()
   {
      return this.discoveryModule;
   }

   @Override
   public ConfigurationModule getConfigurationModule()
   {
      return this.configurationModule;
   }

   @Override
   public DecisionLogicModule getDecisioLogicModule()
   {
      return this.decisionLogicModule;
   }

   @Override
   public ServiceModule getServiceModule()
   {
      return this.serviceModule;
   }

   @Override
   public SettingsCreator getSettingsCreator()
   {
      return this.settingsCreator;
   }

   @Override
   public SoftwareUpdateModule getSoftwareUpdateModule()
   {
      return this.softwareUpdateModule;
   }

}
