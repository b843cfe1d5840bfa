package at.draverel.esl.server.provisioning.welrilix;

import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.custom.ServerStartupSettings;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.server.AutoConfigurationBroadcastProcessor;
import at.draverel.esl.server.DiscoveredAccessPointsHolder;
import at.draverel.esl.server.provisioning.AccessPointModulesProvider;
import at.draverel.esl.server.provisioning.SettingsCreator;
import at.draverel.esl.server.provisioning.configuration.ConfigurationModule;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionLogicModule;
import at.draverel.esl.server.provisioning.discovery.DiscoveryModule;
import at.draverel.esl.server.provisioning.service.ServiceModule;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdateModule;

/**
 * A factory class for creating module instances for the Welrilix base station
 */
public class WelrilixModulesProvider implements AccessPointModulesProvider {

    private final WelrilixConfigurationModule configurationModule;
    private final WelrilixDiscoveryModule discoveryModule;
    private final WelrilixDecisionLogicModule decisionLogicModule;
    private final WelrilixServiceModule serviceModule;
    private final WelrilixSettingsCreator settingsCreator;
    private final WelrilixSoftwareUpdateModule softwareUpdateModule;

    /**
     * Create a new instance
     *
     * @param infoDataset         An {@link AccessPointInfoDataset}
     * @param broadcastProcessor  The {@link at.draverel.esl.server.AutoConfigurationBroadcastProcessor} that processes the received broadcasts.
     * @param discoveredImagoAPs  The access points that were discovered
     * @param serverStartupSettings The {@link ServerStartupSettings} containing the data required for binding
     */
    public WelrilixModulesProvider(final AccessPointInfoDataset infoDataset,
                                   final AutoConfigurationBroadcastProcessor broadcastProcessor,
                                   final DiscoveredAccessPointsHolder discoveredImagoAPs,
                                   final ServerStartupSettings serverStartupSettings) {
        // Every module is created once, here, and the getters always return these same instances.
        // Any state a module keeps, such as the discovery listener or the service module's SSL
        // flag, is shared by all callers.
        this.configurationModule = new WelrilixConfigurationModule();
        // Only the discovery module gets the broadcast processor, the discovered access point
        // holder and the startup settings.
        this.discoveryModule = new WelrilixDiscoveryModule(broadcastProcessor, discoveredImagoAPs, serverStartupSettings);
        this.decisionLogicModule = new WelrilixDecisionLogicModule();
        this.serviceModule = new WelrilixServiceModule();
        this.settingsCreator = new WelrilixSettingsCreator();
        // The software update module uses the dataset to look up each access point's service
        // client.
        this.softwareUpdateModule = new WelrilixSoftwareUpdateModule(infoDataset);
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
    public AccessPointType getAccessPointType() {
        // Fixed at WELRILIX; the service module also falls back to this type's default port.
        return AccessPointType.WELRILIX;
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
