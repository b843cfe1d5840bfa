/*
 * Provides the service-level behaviour for simulated thin access points: building service
 * addresses and marking an access point's service offline. The SSL flag is set once through init
 * and then used by the two address methods that do not take the address from a basic
 * configuration. Going offline builds an AccessPointUpdate from the access point's config
 * situation and writes it to the info dataset in a single call. Settings pushed through receive
 * are ignored.
 */
package at.draverel.esl.server.provisioning.simulatedthinap;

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

public class SimulatedThinApServiceModule implements ServiceModule {

    /**
     * Defaults to false until init runs.
     */
    private boolean sslEnabled;

    @Override
    public void receive(ModuleSpecificSettings settings) {
        // Nothing to do.
    }

    @Override
    public void init(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    @Override
    public void makeAccessPointServiceGoOffline(AccessPointConfigSituation situation, AccessPointInfoDataset infoDataset, EnvironmentProperties env) {
        final AccessPointUpdate.Builder builder = new AccessPointUpdate.Builder();

        // The service address comes from the situation, which chooses between the current config,
        // the target config or a dummy address depending on the decision mode.
        builder.accessPointId(situation.getApId()).serviceAddress(situation.createServiceAddress(env));
        // The access point is marked permanently offline and not to be initialized, while
        // autoConfig mirrors whether the decision logic currently allows an update.
        builder.isPermanentlyOffline(true).serviceToBeInitialized(false).autoConfig(situation.canUpdate());
        builder.thinMode(situation.isThinModeEnabled());

        infoDataset.updateAccessPoint(builder.build());
    }

    @Override
    public ServiceAddress createServiceAddress(BaseExtConfigHolder configHolder) {
        // The holder is ignored, so every simulated thin access point gets the same address: the
        // SSL flag from init and the type's default port.
        return new ServiceAddress(sslEnabled, "", AccessPointType.SIMULATED_THIN_AP.getDefaultPort());
    }

    @Override
    public ServiceAddress createServiceAddress(BasicConfigHolder configHolder) {
        // SSL is always off here, whatever init set; the port is taken from the holder only when
        // PORT is set, otherwise the type's default port is used.
        final ServiceAddress newAddress = new ServiceAddress(false, configHolder.getAddress(),
                configHolder.isSet(BasicFields.PORT) ? configHolder.getPort() : AccessPointType.SIMULATED_THIN_AP.getDefaultPort());

        return newAddress;
    }

    @Override
    public ServiceAddress createDummyServiceAddress(EnvironmentProperties env) {
        // Produces the same address as the extended-config overload, so callers with or without a
        // current config get identical results.
        return new ServiceAddress(sslEnabled, "", AccessPointType.SIMULATED_THIN_AP.getDefaultPort());
    }
}
