/*
 * Contract for a provisioning service module. It receives settings through SettingsReceiver, is
 * initialised with the SSL flag, and takes an access point service offline for a given situation.
 */
package at.draverel.esl.server.provisioning.service;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.server.provisioning.SettingsReceiver;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;
import at.draverel.esl.server.provisioning.situation.AccessPointConfigSituation;

public interface ServiceModule extends SettingsReceiver {
    void init(boolean sslEnabled);

    void makeAccessPointServiceGoOffline(AccessPointConfigSituation situation, AccessPointInfoDataset infoDataset, EnvironmentProperties env);

    /**
     * Overloads build a ServiceAddress from either kind of config holder. A dummy address can also
     * be built from environment properties alone.
     */
    ServiceAddress createServiceAddress(BaseExtConfigHolder configHolder);

    ServiceAddress createServiceAddress(BasicConfigHolder configHolder);

    ServiceAddress createDummyServiceAddress(EnvironmentProperties env);
}
