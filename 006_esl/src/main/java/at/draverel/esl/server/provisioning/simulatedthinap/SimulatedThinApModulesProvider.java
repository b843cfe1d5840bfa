/*
 * Bundles the fixed set of modules the provisioning server uses for access points of type
 * SIMULATED_THIN_AP. Each module is created once per provider instance, and every getter returns
 * that same instance, so any state a module holds is shared by all callers of this provider. All
 * modules except the service module are the generic simulated ones; the service module is specific
 * to simulated thin access points.
 */
package at.draverel.esl.server.provisioning.simulatedthinap;

import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.server.provisioning.AccessPointModulesProvider;
import at.draverel.esl.server.provisioning.SettingsCreator;
import at.draverel.esl.server.provisioning.configuration.ConfigurationModule;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionLogicModule;
import at.draverel.esl.server.provisioning.discovery.DiscoveryModule;
import at.draverel.esl.server.provisioning.dummy.DummySettingsCreator;
import at.draverel.esl.server.provisioning.service.ServiceModule;
import at.draverel.esl.server.provisioning.simulated.SimulatedConfigurationModule;
import at.draverel.esl.server.provisioning.simulated.SimulatedDecisionLogicModule;
import at.draverel.esl.server.provisioning.simulated.SimulatedDiscoveryModule;
import at.draverel.esl.server.provisioning.simulated.SimulatedSoftwareUpdateModule;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdateModule;

public class SimulatedThinApModulesProvider implements AccessPointModulesProvider {

    private final SimulatedConfigurationModule configurationModule = new SimulatedConfigurationModule();
    private final SimulatedDiscoveryModule discoveryModule = new SimulatedDiscoveryModule();
    /**
     * The boolean arguments are passed as they are; their meaning lies in the simulated decision
     * logic.
     */
    private final SimulatedDecisionLogicModule decisionLogicModule = new SimulatedDecisionLogicModule(false, true);
    /**
     * Its SSL flag is false until the provisioning code calls init on the instance returned by
     * getServiceModule.
     */
    private final SimulatedThinApServiceModule serviceModule = new SimulatedThinApServiceModule();
    private final DummySettingsCreator settingsCreator = new DummySettingsCreator(false);
    private final SimulatedSoftwareUpdateModule softwareUpdateModule = new SimulatedSoftwareUpdateModule();

    @Override
    public AccessPointType getAccessPointType() {
        return AccessPointType.SIMULATED_THIN_AP;
    }

    @Override
    public DiscoveryModule getDiscoveryModule() {
        return discoveryModule;
    }

    @Override
    public ConfigurationModule getConfigurationModule() {
        return configurationModule;
    }

    @Override
    public DecisionLogicModule getDecisioLogicModule() {
        return decisionLogicModule;
    }

    @Override
    public ServiceModule getServiceModule() {
        return serviceModule;
    }

    @Override
    public SettingsCreator getSettingsCreator() {
        return settingsCreator;
    }

    @Override
    public SoftwareUpdateModule getSoftwareUpdateModule() {
        return softwareUpdateModule;
    }
}
