/*
 * Builds service addresses for USB access points and records them as offline. The SSL flag set by
 * init is used in every address built here; before init runs it is false. Going offline first
 * removes the access point's service, then stores a new address built by the situation as its
 * offline address.
 */
package at.draverel.esl.server.provisioning.usb;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicFields;
import at.draverel.esl.server.provisioning.service.ServiceModule;
import at.draverel.esl.server.provisioning.situation.AccessPointConfigSituation;

public class USBServiceModule implements ServiceModule {
    private boolean sslEnabled;

    @Override
    public void receive(ModuleSpecificSettings settings) {

    }

    @Override
    public void init(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    @Override
    public void makeAccessPointServiceGoOffline(AccessPointConfigSituation situation, AccessPointInfoDataset infoDataset, EnvironmentProperties env) {
        // Removal comes before the offline address update, and both use the same AP id.
        infoDataset.removeAccessPointService(situation.getApId());

        ServiceAddress newAddress = situation.createServiceAddress(env);

        infoDataset.updateOfflineAccessPointAddress(
                situation.getApId(),
                newAddress,
                situation.canUpdate(),
                false);
    }

    @Override
    public ServiceAddress createServiceAddress(BaseExtConfigHolder configHolder) {
        // Only USBConfigHolder instances are accepted; any other holder type throws
        // ClassCastException.
        USBConfigHolder usbConfigHolder = (USBConfigHolder) configHolder;

        // Unlike the BasicConfigHolder variant, this address also carries a username and password.
        ServiceAddress address = new ServiceAddress (
                sslEnabled,
                usbConfigHolder.getBasicConfig().getAddress(),
                usbConfigHolder.getBasicConfig().getPort(),
                "admin", // Username
                "admin" // Password
        );

        return address;
    }

    @Override
    public ServiceAddress createServiceAddress(BasicConfigHolder configHolder) {
        // Example: a basic config without PORT set gets the USB_AP default port. The address field
        // is used as is, with no check.
        ServiceAddress address = new ServiceAddress(
                sslEnabled,
                configHolder.getAddress(),
                configHolder.isSet(BasicFields.PORT) ?
                        configHolder.getPort() :
                        AccessPointType.USB_AP.getDefaultPort()
        );

        return address;
    }

    @Override
    public ServiceAddress createDummyServiceAddress(EnvironmentProperties env) {
        // Empty host with the USB default port; env is not read.
        return new ServiceAddress (
                sslEnabled,
                "",
                AccessPointType.USB_AP.getDefaultPort()
        );
    }
}
