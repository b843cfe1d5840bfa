/*
 * Keeps the appliance's platform configuration as one ApplianceConfiguration that is replaced
 * whole rather than edited in place. Each setter copies every part of the current configuration
 * into a new instance, swaps in the one part it was given, and returns the result of the inherited
 * updateConfiguration. Every public method is synchronized on the manager, so reading the current
 * parts and replacing them cannot interleave with another setter on the same manager. Time
 * settings take their own path: only timesync is stored, and changes go straight to the backend as
 * a map keyed by configuration class.
 */
package at.draverel.esl.admin.platform.config.manager;

import at.draverel.esl.admin.platform.config.ApplianceConfiguration;
import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.DateTimeConfiguration;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.TimeZoneConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.control.BackendControl;
import at.draverel.esl.admin.platform.config.network.AbstractNetworkConfiguration;
import at.draverel.esl.admin.platform.config.network.MultiNetworkInterfaceConfiguration;
import at.draverel.esl.admin.platform.config.storage.ConfigurationStorage;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds the abstract manager to ApplianceConfiguration, whose constructor takes seven parts in
 * this order: network (a MultiNetworkInterfaceConfiguration), timesync, logging, webservice,
 * service level, trust store and client VPN; every setter below must keep that order.
 */
public class ApplianceConfigurationManager extends AbstractApplianceConfigurationManager<ApplianceConfiguration> {

    /**
     * Passes both collaborators unchanged to the superclass; an InitializationException or
     * SerializeException raised there propagates, so no manager is created.
     */
    public ApplianceConfigurationManager(BackendControl backendControl, ConfigurationStorage<ApplianceConfiguration> configurationStorage) throws InitializationException, SerializeException {
        super(backendControl, configurationStorage);
    }

    @Override
    public synchronized boolean setNetworkConfiguration(AbstractNetworkConfiguration networkConfiguration) throws SerializeException {
        // The cast accepts only a MultiNetworkInterfaceConfiguration or null; any other network
        // type throws ClassCastException before a new configuration is built, so the current one
        // stays in place.
        ApplianceConfiguration newConfiguration = new ApplianceConfiguration((MultiNetworkInterfaceConfiguration) networkConfiguration, platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    @Override
    public synchronized boolean setTimesyncConfiguration(TimesyncConfiguration timesyncConfiguration) throws SerializeException {
        ApplianceConfiguration newConfiguration = new ApplianceConfiguration(platformConfiguration.getNetworkConfiguration(), timesyncConfiguration, platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    @Override
    public synchronized boolean setLoggingConfiguration(LoggingConfiguration loggingConfiguration) throws SerializeException {
        ApplianceConfiguration newConfiguration = new ApplianceConfiguration(platformConfiguration.getNetworkConfiguration(), platformConfiguration.getTimesyncConfiguration(), loggingConfiguration, getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    // Takes network, timesync and logging from the incoming configuration; the rest stays as currently set.
    @Override
    public synchronized boolean setPlatformConfiguration(ApplianceConfiguration incomingConfiguration) throws SerializeException {
        ApplianceConfiguration newConfiguration = new ApplianceConfiguration(incomingConfiguration.getNetworkConfiguration(), incomingConfiguration.getTimesyncConfiguration(), incomingConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    @Override
    public synchronized boolean setApplianceWebserviceConfiguration(ApplianceWebserviceConfiguration webserviceConfiguration) throws SerializeException {
        // The argument replaces the webservice part directly; setWebserviceConfiguration reaches
        // this method only after its type check.
        ApplianceConfiguration newConfiguration = new ApplianceConfiguration(platformConfiguration.getNetworkConfiguration(), platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), webserviceConfiguration, platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    @Override
    public synchronized boolean setWebserviceConfiguration(WebserviceConfiguration webserviceConfiguration) throws SerializeException {
        // instanceof is false for null and for any other WebserviceConfiguration subtype, so those
        // calls return false without building or storing anything.
        if (webserviceConfiguration instanceof ApplianceWebserviceConfiguration)
            return setApplianceWebserviceConfiguration((ApplianceWebserviceConfiguration) webserviceConfiguration);
        return false;
    }

    /**
     * Synchronized like the setters, so this read waits until any setter running on this manager
     * has returned.
     */
    public synchronized MultiNetworkInterfaceConfiguration getNetworkConfiguration() {
        return platformConfiguration.getNetworkConfiguration();
    }

    @Override
    public synchronized boolean setServiceLevelConfiguration(ServiceLevelConfiguration serviceLevelConfiguration) throws SerializeException {
        ApplianceConfiguration newConfiguration = new ApplianceConfiguration(platformConfiguration.getNetworkConfiguration(), platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), platformConfiguration.getWebserviceConfiguration(), serviceLevelConfiguration, platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    @Override
    public synchronized boolean setTrustStoreConfiguration(TrustStoreConfiguration trustStoreConfiguration) throws SerializeException {
        ApplianceConfiguration newConfiguration = new ApplianceConfiguration(platformConfiguration.getNetworkConfiguration(), platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), platformConfiguration.getWebserviceConfiguration(), platformConfiguration.getServiceLevelConfiguration(), trustStoreConfiguration, platformConfiguration.getClientVPNConfiguration());
        return updateConfiguration(newConfiguration);
    }

    @Override
    public synchronized boolean setVPNConfiguration(ClientVPNConfiguration vpnConfiguration) throws SerializeException {
        ApplianceConfiguration newConfiguration = new ApplianceConfiguration(platformConfiguration.getNetworkConfiguration(), platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), platformConfiguration.getWebserviceConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), vpnConfiguration);
        return updateConfiguration(newConfiguration);
    }

    // Only the timesync part is stored; time zone and date/time changes are passed to the backend only.
    @Override
    public synchronized boolean setTimeConfiguration(DateTimeConfiguration newDateTimeConfiguration, TimeZoneConfiguration newTimeZoneConfiguration, TimesyncConfiguration newTimesyncConfiguration) throws SerializeException {
        // Each entry maps a configuration class to the argument the backend gets for it; timesync
        // is added with a null value, so for it only the key carries information.
        Map<Class<?>, String> configurationChanges = new HashMap<>();

        if (newTimeZoneConfiguration.hasChanged())
            configurationChanges.put(TimeZoneConfiguration.class, newTimeZoneConfiguration.getTaskArgument());

        // A date/time entry needs both a configuration present and a change, so a changed but
        // empty DateTimeConfiguration is left out.
        if (newDateTimeConfiguration.hasConfiguration() && newDateTimeConfiguration.hasChanged())
            configurationChanges.put(DateTimeConfiguration.class, newDateTimeConfiguration.getTaskArgumentString());

        // Unlike the time zone and date/time, which report their own change state, timesync is
        // compared against the stored part.
        if (configurationChangeManager.hasChanged(platformConfiguration.getTimesyncConfiguration(), newTimesyncConfiguration)) {
            configurationChanges.put(TimesyncConfiguration.class, null);
            ApplianceConfiguration newConfiguration = new ApplianceConfiguration(platformConfiguration.getNetworkConfiguration(), newTimesyncConfiguration, platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration());
            // Saving comes before the field is replaced: if saveConfiguration throws,
            // platformConfiguration keeps the old value and the backend is not called.
            configurationStorage.saveConfiguration(newConfiguration);
            platformConfiguration = newConfiguration;
        }

        // Example: only the time zone changed, so the map holds one TimeZoneConfiguration entry,
        // nothing is saved, the backend receives that one entry and the method returns true; with
        // no change at all the map is empty, the backend is not called and the result is false.
        if (configurationChanges.size() > 0) {
            backendControl.applyConfigurationChanges(configurationChanges);
            return true;
        } else
            return false;
    }

    @Override
    protected Map<Class<?>, String> getConfigurationChanges(ApplianceConfiguration newConfiguration) throws SerializeException {
        // Starts from the changes the superclass detects and, when the stored and new network
        // parts differ, adds an entry keyed by MultiNetworkInterfaceConfiguration with a null
        // value; the returned map is the superclass's own map, extended in place.
        Map<Class<?>, String> configurationChanges = super.getConfigurationChanges(newConfiguration);
        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getNetworkConfiguration(), newConfiguration.getNetworkConfiguration()))
            configurationChanges.put(MultiNetworkInterfaceConfiguration.class, null);
        return configurationChanges;
    }

}
