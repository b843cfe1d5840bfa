/*
 * Builds service addresses for Welrilix access points and takes an access point offline in the
 * info dataset. Every address it creates uses the sslEnabled flag set by init, which stays false
 * until init runs. Ports come from the given holder, and the WELRILIX default port is used for an
 * unset BasicConfigHolder port and for the dummy address.
 */
package at.draverel.esl.server.provisioning.welrilix;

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

/**
 * Module that creates access point addresses for the Welrilix base station and handles a server change
 */
public class WelrilixServiceModule implements ServiceModule {

    /**
     * This flag is shared by all three address builders and is read when each address is created.
     */
    private boolean sslEnabled;

    public WelrilixServiceModule() {
        this.sslEnabled = false;
    }

    @Override
    public void makeAccessPointServiceGoOffline(AccessPointConfigSituation situation, final AccessPointInfoDataset infoDataset, EnvironmentProperties env) {
        // The service is removed first. The offline entry is then updated with a fresh address
        // built by the situation, together with its update and thin-mode flags.
        infoDataset.removeAccessPointService(situation.getApId());
        ServiceAddress newAddress = situation.createServiceAddress(env);
        infoDataset.updateOfflineAccessPointAddress(situation.getApId(), newAddress, situation.canUpdate(), situation.isThinModeEnabled());
    }

    @Override
    public ServiceAddress createServiceAddress(final BaseExtConfigHolder configHolder) {
        // Expects an WelrilixConfigHolder; any other holder type throws ClassCastException. The
        // port is taken as configured, with no default.
        WelrilixConfigHolder imagoConfigHolder = (WelrilixConfigHolder)configHolder;
        ServiceAddress address = new ServiceAddress(sslEnabled,
                imagoConfigHolder.getBasicConfig().getAddress(),
                imagoConfigHolder.getBasicConfig().getPort());

        return address;
    }

    @Override
    public ServiceAddress createServiceAddress(final BasicConfigHolder configHolder) {
        // An unset PORT falls back to the WELRILIX default port.
        ServiceAddress address = new ServiceAddress(sslEnabled,
                configHolder.getAddress(),
                configHolder.isSet(BasicFields.PORT) ? configHolder.getPort() : AccessPointType.WELRILIX.getDefaultPort());

        return address;
    }

    @Override
    public ServiceAddress createDummyServiceAddress(final EnvironmentProperties env) {
        // The host is empty; only the SSL flag and the WELRILIX default port carry values.
        return new ServiceAddress(sslEnabled, "", AccessPointType.WELRILIX.getDefaultPort());
    }

    @Override
    public void init(final boolean sslEnabled) {
        // This affects only addresses created after the call; addresses already built keep the
        // flag they were given.
        this.sslEnabled = sslEnabled;
    }

    @Override
    public void receive(ModuleSpecificSettings settings) {
        // nothing to do here for Welrilix
    }
}
