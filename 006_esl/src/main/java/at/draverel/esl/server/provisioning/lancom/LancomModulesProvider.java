/*
 * Builds one instance of each Lancom provisioning module and hands them out through the
 * type-neutral provider interface, tagged as AccessPointType.LANCOM. Only the discovery module
 * gets the provisioning query sink and the info dataset; the others are constructed without
 * arguments. Each getter returns the same instance for the provider's lifetime, so settings
 * delivered to a module stay with it.
 */
package at.draverel.esl.server.provisioning.lancom;

import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.server.provisioning.AccessPointModulesProvider;
import at.draverel.esl.server.provisioning.SettingsCreator;
import at.draverel.esl.server.provisioning.configuration.ConfigurationModule;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionLogicModule;
import at.draverel.esl.server.provisioning.discovery.DiscoveryModule;
import at.draverel.esl.server.provisioning.message.AccessPointProvisioningQueries;
import at.draverel.esl.server.provisioning.service.ServiceModule;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdateModule;

import com.sshtools.ssh.SshException;

public class LancomModulesProvider implements AccessPointModulesProvider {

    private final LancomDiscoveryModule discoveryModule;
    private final LancomConfigurationModule configModule;
    private final LancomDecisionLogicModule decisionLogicModule;
    private final LancomServiceModule serviceModule;
    private final LancomSettingsCreator settingsCreator;
    private final LancomSoftwareUpdateModule softwareUpdateModule;

    /**
     * Construction fails with SshException if a module's constructor throws it.
     */
    public LancomModulesProvider(AccessPointProvisioningQueries apProvQueries, AccessPointInfoDataset infoDataset) throws SshException {
        this.discoveryModule = new LancomDiscoveryModule(apProvQueries, infoDataset);
        this.configModule = new LancomConfigurationModule();
        this.decisionLogicModule = new LancomDecisionLogicModule();
        this.serviceModule = new LancomServiceModule();
        this.settingsCreator = new LancomSettingsCreator();
        // Its constructor can throw SshException while creating its LancomConfigClient.
        this.softwareUpdateModule = new LancomSoftwareUpdateModule();
    }

    @Override
    public DiscoveryModule getDiscoveryModule() {
        return discoveryModule;
    }

    @Override
    public ConfigurationModule getConfigurationModule() {
        return configModule;
    }

    @Override
    public DecisionLogicModule getDecisioLogicModule() {
        return decisionLogicModule;
    }

    @Override
    public ServiceModule getServiceModule() {
        return serviceModule;
    }

    /**
     * Tells the provisioning code which access point type these modules serve.
     */
    @Override
    public AccessPointType getAccessPointType() {
        return AccessPointType.LANCOM;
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
