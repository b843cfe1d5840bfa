/*
 * Manages appliance configurations on top of the generic configuration manager. Synchronized
 * getters read webservice, service-level and hostname settings from the inherited
 * platformConfiguration field. Subclasses must implement the webservice and service-level setters.
 * Change detection is extended so that a differing service-level configuration is reported along
 * with the base class's changes.
 */
package at.draverel.esl.admin.platform.config.manager;

import at.draverel.esl.admin.platform.config.AbstractApplianceConfiguration;
import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.control.BackendControl;
import at.draverel.esl.admin.platform.config.storage.ConfigurationStorage;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Map;

public abstract class AbstractApplianceConfigurationManager<C extends AbstractApplianceConfiguration> extends ConfigurationManager<C> {

    public AbstractApplianceConfigurationManager(BackendControl backendControl,
                                                 ConfigurationStorage<C> configurationStorage)
            throws InitializationException, SerializeException {
        super(backendControl, configurationStorage);
    }

    /**
     * Each getter here locks this manager instance, so a read does not overlap any other
     * synchronized method on the same manager.
     */
    public synchronized ApplianceWebserviceConfiguration getApplianceWebserviceConfiguration() {
        return platformConfiguration.getWebserviceConfiguration();
    }

    public abstract boolean setApplianceWebserviceConfiguration(ApplianceWebserviceConfiguration applianceWebserviceConfiguration) throws SerializeException;

    public abstract boolean setServiceLevelConfiguration(ServiceLevelConfiguration serviceLevelConfiguration) throws SerializeException;

    public synchronized ServiceLevelConfiguration getServiceLevelConfiguration() {
        return platformConfiguration.getServiceLevelConfiguration();
    }

    public synchronized String getHostname() {
        return platformConfiguration.getHostname();
    }

    @Override
    protected Map<Class<?>, String> getConfigurationChanges(C newConfiguration) throws SerializeException {
        // The map returned by the base class is extended in place, so it must be mutable.
        Map<Class<?>, String> configurationChanges = super.getConfigurationChanges(newConfiguration);
        // The currently held service level is compared with the new one. When they differ, the
        // ServiceLevelConfiguration class is added as a key with a null value.
        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getServiceLevelConfiguration(), newConfiguration.getServiceLevelConfiguration())) {
            configurationChanges.put(ServiceLevelConfiguration.class, null);
        }
        return configurationChanges;
    }

}
