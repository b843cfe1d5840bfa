/*
 * Wires up the module set used for USB access points. Each module is made once, when the provider
 * is built, and each getter hands back that same instance, so every caller shares the same module
 * objects. Discovery reads the shared DiscoveredAccessPointsHolder given to the constructor.
 * Software updates go to SimulatedSoftwareUpdateModule. The settings creator produces
 * USBModuleSettings, which is the type the decision logic module casts its received settings to.
 */
package at.draverel.esl.server.provisioning.usb;

import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.server.DiscoveredAccessPointsHolder;
import at.draverel.esl.server.provisioning.AccessPointModulesProvider;
import at.draverel.esl.server.provisioning.SettingsCreator;
import at.draverel.esl.server.provisioning.configuration.ConfigurationModule;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionLogicModule;
import at.draverel.esl.server.provisioning.discovery.DiscoveryModule;
import at.draverel.esl.server.provisioning.service.ServiceModule;
import at.draverel.esl.server.provisioning.simulated.SimulatedSoftwareUpdateModule;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdateModule;

public class USBAccessPointModulesProvider implements AccessPointModulesProvider {

    private final USBConfigurationModule configurationModule = new USBConfigurationModule();
    private final USBDiscoveryModule discoveryModule;
    private final USBDecisionLogicModule decisionLogicModule;
    private final USBServiceModule serviceModule;
    private final USBSettingsCreator settingsCreator;
    private final SimulatedSoftwareUpdateModule softwareUpdateModule;

    /**
     * The holder is passed on only to the discovery module, which filters its entries down to USB
     * access points.
     */
    public USBAccessPointModulesProvider(DiscoveredAccessPointsHolder discoveredImagoAPs) {
        this.discoveryModule = new USBDiscoveryModule(discoveredImagoAPs);
        this.decisionLogicModule = new USBDecisionLogicModule();
        this.serviceModule = new USBServiceModule();
        this.settingsCreator = new USBSettingsCreator();
        this.softwareUpdateModule = new SimulatedSoftwareUpdateModule();
    }

    @Override
    public AccessPointType getAccessPointType() {
        // The same type is what the discovery module matches each entry's id against when
        // selecting access points.
        return AccessPointType.USB_AP;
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
        // USB access points get the simulated update module instead of a USB-specific one.
        return softwareUpdateModule;
    }

}
