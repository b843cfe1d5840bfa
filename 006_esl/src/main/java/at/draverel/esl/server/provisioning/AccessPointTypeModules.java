/*
 * Holds the modules of one access point type, read once from a provider, together with the latest
 * settings built for that type. Each newSettings call builds fresh settings from environment
 * properties and has them compute their differences against the previous settings. It then makes
 * them the new baseline, so every settings refresh must go through newSettings to keep that chain
 * intact.
 */
package at.draverel.esl.server.provisioning;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.admin.platform.EnvironmentPropertiesHelper;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.server.provisioning.configuration.ConfigurationModule;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionLogicModule;
import at.draverel.esl.server.provisioning.discovery.DiscoveryModule;
import at.draverel.esl.server.provisioning.service.ServiceModule;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdateModule;

public class AccessPointTypeModules {

    /**
     * These package-private fields are read directly by ProvisioningModule and
     * DiscoveryModuleProcessing; the getters below return the same objects.
     */
    final AccessPointType apType;
    final ConfigurationModule configModule;
    final DiscoveryModule discoveryModule;
    final DecisionLogicModule decisionLogicModule;
    final ServiceModule serviceModule;
    final SoftwareUpdateModule softwareUpdateModule;

    private final SettingsCreator settingsCreator;
    /**
     * Baseline for the next difference calculation; stays null when no global environment
     * properties existed at construction.
     */
    private ModuleSpecificSettings oldSettings;

    AccessPointTypeModules(AccessPointModulesProvider provider) {
        apType = provider.getAccessPointType();
        configModule = provider.getConfigurationModule();
        discoveryModule = provider.getDiscoveryModule();
        decisionLogicModule = provider.getDecisioLogicModule();
        serviceModule = provider.getServiceModule();
        settingsCreator = provider.getSettingsCreator();
        softwareUpdateModule = provider.getSoftwareUpdateModule();
        EnvironmentProperties env = EnvironmentPropertiesHelper.getProperties();
        // When the global properties are null, for example after a failed reload cleared them, the
        // baseline stays null until the first newSettings call.
        if (env != null) {
            oldSettings = settingsCreator.create(env);
        }
    }

    public ConfigurationModule getConfig() {
        return configModule;
    }

    public DiscoveryModule getDiscovery() {
        return discoveryModule;
    }

    public DecisionLogicModule getDecisionLogic() {
        return decisionLogicModule;
    }

    public ServiceModule getService() {
        return serviceModule;
    }

    /**
     * Null until settings were built, and DiscoveryModuleProcessing skips a type whose settings
     * are still null.
     */
    public ModuleSpecificSettings getLatestSettings() {
        return oldSettings;
    }

    public ModuleSpecificSettings newSettings(EnvironmentProperties env) {
        ModuleSpecificSettings newSettings = settingsCreator.create(env);
        // The old settings may be null on the first call after a construction without properties,
        // and that null is passed through as it is.
        newSettings.calculateDifferences(oldSettings);
        oldSettings = newSettings;
        return newSettings;
    }

    public SoftwareUpdateModule getSoftwareUpdateModule() {
        return softwareUpdateModule;
    }

}
