/*
 * Lancom service handling for provisioning. It marks an access point permanently offline in the
 * info dataset and derives service addresses from config holders. When the holder has no port of
 * its own, the Lancom default port is used.
 */
package at.draverel.esl.server.provisioning.lancom;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.dataset.util.AccessPointUpdate;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicFields;
import at.draverel.esl.server.provisioning.service.ServiceModule;
import at.draverel.esl.server.provisioning.situation.AccessPointConfigSituation;

public class LancomServiceModule implements ServiceModule {

    /**
     * Nothing to initialize; the SSL flag and settings are not used.
     */
    @Override
    public void init(final boolean sslEnabled) {
    }

    @Override
    public void receive(final ModuleSpecificSettings settings) {
    }

    /**
     * Writes one dataset update for the AP: permanently offline and its service not to be
     * initialized. Auto-config follows whether the situation can update, thin mode is copied from
     * the situation, and the service address comes from the situation and environment.
     */
    @Override
    public void makeAccessPointServiceGoOffline(final AccessPointConfigSituation situation,
                                                final AccessPointInfoDataset infoDataset, final EnvironmentProperties env) {
        AccessPointUpdate.Builder builder = new AccessPointUpdate.Builder();
        builder.accessPointId(situation.getApId()).serviceAddress(situation.createServiceAddress(env));
        builder.isPermanentlyOffline(true).serviceToBeInitialized(false).autoConfig(situation.canUpdate());
        builder.thinMode(situation.isThinModeEnabled());
        infoDataset.updateAccessPoint(builder.build());
    }

    /**
     * Expects a LancomConfigHolder, so any other holder type makes the cast throw. It uses the UDP
     * port if one is set; a holder without a UDP port gets the Lancom default port.
     */
    @Override
    public ServiceAddress createServiceAddress(final BaseExtConfigHolder configHolder) {
        LancomConfigHolder config = (LancomConfigHolder) configHolder;
        ServiceAddress newAddress;
        if (config.isUdpPortSet()) {
            newAddress = new ServiceAddress(false, config.getBasicConfig().getAddress(), config.getUdpPort());
        } else {
            newAddress = new ServiceAddress(false, config.getBasicConfig().getAddress(), AccessPointType.LANCOM.getDefaultPort());
        }
        return newAddress;
    }

    /**
     * Uses the holder's PORT field when it is set, otherwise the Lancom default port.
     */
    @Override
    public ServiceAddress createServiceAddress(final BasicConfigHolder configHolder) {
        ServiceAddress newAddress = new ServiceAddress(false, configHolder.getAddress(), configHolder.isSet(BasicFields.PORT) ? configHolder.getPort() : AccessPointType.LANCOM.getDefaultPort());
        return newAddress;
    }

    /**
     * Returns an address with an empty host and port 80; env is not used.
     */
    @Override
    public ServiceAddress createDummyServiceAddress(final EnvironmentProperties env) {
        return new ServiceAddress(false, "", 80);
    }
}
