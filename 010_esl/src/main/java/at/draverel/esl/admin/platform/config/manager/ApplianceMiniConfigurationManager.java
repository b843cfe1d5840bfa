/*
 * Keeps the platform configuration of the smaller appliance variant as one
 * ApplianceMiniConfiguration that each change replaces whole. Every setter copies all eight parts
 * of the current configuration into a new instance, swaps in the part it was given, and returns
 * the result of the inherited updateConfiguration. Besides the parts shared with the larger
 * variant, this one carries a single NetworkConfiguration and a LowFrequencyDriverConfiguration,
 * and its change detection flags both. Every public method is synchronized on the manager; time
 * settings store only timesync and send the rest straight to the backend.
 */
package at.draverel.esl.admin.platform.config.manager;

import at.draverel.esl.admin.platform.config.ApplianceMiniConfiguration;
import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.DateTimeConfiguration;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.LowFrequencyDriverConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.TimeZoneConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.control.BackendControl;
import at.draverel.esl.admin.platform.config.network.AbstractNetworkConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.admin.platform.config.storage.ConfigurationStorage;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.util.HashMap;
import java.util.Map;

/**
 * ApplianceMiniConfiguration takes its parts in a different order from the larger variant:
 * timesync, logging, webservice, network, low-frequency driver, service level, trust store, client
 * VPN; every setter below must keep this order when a part is added.
 */
public class ApplianceMiniConfigurationManager extends AbstractApplianceConfigurationManager<ApplianceMiniConfiguration> {

    /**
     * Passes both collaborators unchanged to the superclass; an InitializationException or
     * SerializeException raised there propagates, so no manager is created.
     */
    public ApplianceMiniConfigurationManager(BackendControl backendControl, ConfigurationStorage<ApplianceMiniConfiguration> configurationStorage) throws InitializationException, SerializeException {
        super(backendControl, configurationStorage);
    }

    @Override
    public synchronized boolean setNetworkConfiguration(AbstractNetworkConfiguration networkConfiguration) throws SerializeException {
        // The cast accepts only a NetworkConfiguration or null; any other
        // AbstractNetworkConfiguration throws ClassCastException before a new configuration is
        // built, so the stored one stays unchanged.
        ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration(platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), (NetworkConfiguration) networkConfiguration, platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    @Override
    public synchronized boolean setTimesyncConfiguration(TimesyncConfiguration timesyncConfiguration) throws SerializeException {
        ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration(timesyncConfiguration, platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    @Override
    public synchronized boolean setLoggingConfiguration(LoggingConfiguration loggingConfiguration) throws SerializeException {
        ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration(platformConfiguration.getTimesyncConfiguration(), loggingConfiguration, getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    // Takes timesync, logging and network from the incoming configuration; the rest stays as currently set.
    @Override
    public synchronized boolean setPlatformConfiguration(ApplianceMiniConfiguration incomingConfiguration) throws SerializeException {
        // Because this path keeps the current low-frequency driver part, that part is changed
        // through setLowFrequencyDriverConfiguration instead.
        ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration(incomingConfiguration.getTimesyncConfiguration(), incomingConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), incomingConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Follows the same copy-and-replace path as the other setters; the override of
     * getConfigurationChanges below compares this part with the stored one.
     */
    public synchronized boolean setLowFrequencyDriverConfiguration(LowFrequencyDriverConfiguration lowFrequencyDriverConfiguration) throws SerializeException {
        ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration(platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), lowFrequencyDriverConfiguration, platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    @Override
    public synchronized boolean setApplianceWebserviceConfiguration(ApplianceWebserviceConfiguration webserviceConfiguration) throws SerializeException {
        ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration(platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), webserviceConfiguration, platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    @Override
    public synchronized boolean setWebserviceConfiguration(WebserviceConfiguration webserviceConfiguration) throws SerializeException {
        // instanceof is false for null and for every other WebserviceConfiguration subtype, so
        // those calls return false and nothing is built or stored.
        if (webserviceConfiguration instanceof ApplianceWebserviceConfiguration)
            return setApplianceWebserviceConfiguration((ApplianceWebserviceConfiguration) webserviceConfiguration);
        return false;
    }

    @Override
    public synchronized boolean setServiceLevelConfiguration(ServiceLevelConfiguration serviceLevelConfiguration) throws SerializeException {
        ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration(platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), serviceLevelConfiguration, platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    @Override
    public synchronized boolean setTrustStoreConfiguration(TrustStoreConfiguration trustStoreConfiguration) throws SerializeException {
        ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration(platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getServiceLevelConfiguration(), trustStoreConfiguration, platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Synchronized like the setters, so this read waits until any setter running on this manager
     * has returned.
     */
    public synchronized LowFrequencyDriverConfiguration getLowFrequencyDriverConfiguration() {
        return platformConfiguration.getLowFrequencyDriverConfiguration();
    }

    /**
     * Returns the single-interface NetworkConfiguration type, unlike the larger variant's
     * MultiNetworkInterfaceConfiguration.
     */
    public synchronized NetworkConfiguration getNetworkConfiguration() {
        return platformConfiguration.getNetworkConfiguration();
    }

    // Only the timesync part is stored; time zone and date/time changes are passed to the backend only.
    @Override
    public synchronized boolean setTimeConfiguration(DateTimeConfiguration newDateTimeConfiguration, TimeZoneConfiguration newTimeZoneConfiguration, TimesyncConfiguration newTimesyncConfiguration) throws SerializeException {
        // Each entry maps a configuration class to the argument handed to the backend; timesync is
        // put with a null value, so for it only the key matters.
        Map<Class<?>, String> configurationChanges = new HashMap<>();

        if (newTimeZoneConfiguration.hasChanged())
            configurationChanges.put(TimeZoneConfiguration.class, newTimeZoneConfiguration.getTaskArgument());

        // The entry is added only when a date/time is present and also marked as changed; a
        // changed but empty configuration is skipped.
        if (newDateTimeConfiguration.hasConfiguration() && newDateTimeConfiguration.hasChanged())
            configurationChanges.put(DateTimeConfiguration.class, newDateTimeConfiguration.getTaskArgumentString());

        // Timesync is detected by comparing the stored part with the new one, whereas the time
        // zone and date/time report their own change state.
        if (configurationChangeManager.hasChanged(platformConfiguration.getTimesyncConfiguration(), newTimesyncConfiguration)) {
            configurationChanges.put(TimesyncConfiguration.class, null);
            // The other seven parts are copied from the current configuration, so the stored copy
            // differs only in timesync.
            ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration(newTimesyncConfiguration, platformConfiguration.getLoggingConfiguration(), platformConfiguration.getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
            // Saving precedes the assignment: if saveConfiguration throws, platformConfiguration
            // still holds the old configuration and the backend is never called.
            configurationStorage.saveConfiguration(newConfiguration);
            platformConfiguration = newConfiguration;
        }

        // Example: the date/time is present and changed and timesync differs, so the map holds two
        // entries (DateTimeConfiguration with its task argument string, TimesyncConfiguration with
        // null), the new configuration has been saved, the backend receives both and the method
        // returns true; an empty map returns false.
        if (configurationChanges.size() > 0) {
            backendControl.applyConfigurationChanges(configurationChanges);
            return true;
        }else
            return  false;
    }

    @Override
    public synchronized boolean setVPNConfiguration(ClientVPNConfiguration vpnConfiguration) throws SerializeException {
        ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration(platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), platformConfiguration.getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), vpnConfiguration);
        return updateConfiguration(newConfiguration);
    }

    @Override
    protected Map<Class<?>, String> getConfigurationChanges(ApplianceMiniConfiguration newConfiguration) throws SerializeException {
        // Starts from the superclass's change map and extends that same map: when the stored and
        // new network parts differ it adds NetworkConfiguration, and when the low-frequency driver
        // parts differ it adds LowFrequencyDriverConfiguration, both with null values. For
        // example, a call that changes only the driver part adds just the
        // LowFrequencyDriverConfiguration key.
        Map<Class<?>, String> configurationChanges = super.getConfigurationChanges(newConfiguration);
        if (configurationChangeManager.hasChanged(platformConfiguration.getNetworkConfiguration(), newConfiguration.getNetworkConfiguration()))
            configurationChanges.put(NetworkConfiguration.class, null);
        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getLowFrequencyDriverConfiguration(), newConfiguration.getLowFrequencyDriverConfiguration()))
            configurationChanges.put(LowFrequencyDriverConfiguration.class, null);
        return configurationChanges;
    }

}
