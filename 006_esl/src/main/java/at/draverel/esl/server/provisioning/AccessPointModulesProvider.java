/*
 * Supplies the modules that provisioning uses for one access point type: discovery, configuration,
 * decision logic, service and software update, plus the creator of its module-specific settings.
 * AccessPointTypeModules reads each getter once at construction and is keyed by
 * getAccessPointType.
 */
package at.draverel.esl.server.provisioning;

import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.server.provisioning.configuration.ConfigurationModule;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionLogicModule;
import at.draverel.esl.server.provisioning.discovery.DiscoveryModule;
import at.draverel.esl.server.provisioning.service.ServiceModule;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdateModule;

public interface AccessPointModulesProvider {

    public AccessPointType getAccessPointType();

    public DiscoveryModule getDiscoveryModule();

    public ConfigurationModule getConfigurationModule();

    public DecisionLogicModule getDecisioLogicModule();

    public ServiceModule getServiceModule();

    public SettingsCreator getSettingsCreator();

    public SoftwareUpdateModule getSoftwareUpdateModule();

}
