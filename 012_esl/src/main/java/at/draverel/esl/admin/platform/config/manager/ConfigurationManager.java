/*
 * Holds the platform configuration that was loaded from storage and sends changes to it on to the
 * backend. The getters read the current configuration under the instance lock. Subclasses
 * implement the section setters, and updateConfiguration is the shared path they can use: it diffs
 * the sections, saves, applies and then swaps in the new object. Time zone and date-time settings
 * skip storage and go straight to the backend as task arguments. The constructor calls reload, so
 * storage must be readable while the manager is being built.
 */
package at.draverel.esl.admin.platform.config.manager;

import at.draverel.esl.admin.ConfigurationChangeManager;
import at.draverel.esl.admin.platform.config.DateTimeConfiguration;
import at.draverel.esl.admin.platform.config.GenericPlatformConfiguration;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.TimeZoneConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.control.BackendControl;
import at.draverel.esl.admin.platform.config.network.AbstractNetworkConfiguration;
import at.draverel.esl.admin.platform.config.storage.ConfigurationStorage;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.map.HashedMap;

public abstract class ConfigurationManager<T extends GenericPlatformConfiguration> {

    static ESLLogger logger = ESLLogger.getLogger(ConfigurationManager.class);
    protected final BackendControl backendControl;
    protected final ConfigurationStorage<T> configurationStorage;
    /**
     * Used only by getConfigurationChanges to compare each section of the current configuration
     * with the same section of the new one.
     */
    protected final ConfigurationChangeManager configurationChangeManager;
    /**
     * This is the configuration last loaded by reload or accepted by updateConfiguration, and the
     * section getters dereference it directly.
     */
    protected T platformConfiguration;
    /**
     * This is never read from storage: a fresh instance is made on construction and on every
     * reload, and setTimeZoneConfiguration leaves it unchanged.
     */
    protected TimeZoneConfiguration timeZoneConfiguration;

    public ConfigurationManager(BackendControl backendControl, ConfigurationStorage<T> configurationStorage) throws InitializationException, SerializeException {
        this.backendControl = backendControl;
        this.configurationStorage = configurationStorage;
        this.configurationChangeManager = new ConfigurationChangeManager();
        timeZoneConfiguration = new TimeZoneConfiguration();
        // A storage failure while loading surfaces here as a SerializeException from the
        // constructor, and the logging settings take effect before the constructor returns.
        reload();
    }

    public synchronized void reload() throws SerializeException {
        this.platformConfiguration = configurationStorage.loadConfiguration();
        // Logging is applied as soon as a configuration is loaded, so the stored log settings are
        // active before any setter runs.
        this.platformConfiguration.getLoggingConfiguration().apply();
        timeZoneConfiguration = new TimeZoneConfiguration();
    }

    public synchronized T getPlatformConfiguration() {
        return platformConfiguration;
    }

    public synchronized TimeZoneConfiguration getTimeZoneConfiguration() {
        return timeZoneConfiguration;
    }

    public synchronized DateTimeConfiguration getDateTimeConfiguration() {
        // Each call builds a new object; nothing is cached or taken from the stored configuration.
        return new DateTimeConfiguration();
    }

    public synchronized TimesyncConfiguration getTimesyncConfiguration() {
        return platformConfiguration.getTimesyncConfiguration();
    }

    public synchronized LoggingConfiguration getLoggingConfiguration() {
        return platformConfiguration.getLoggingConfiguration();
    }

    public synchronized WebserviceConfiguration getWebserviceConfiguration() {
        return platformConfiguration.getWebserviceConfiguration();
    }

    public synchronized TrustStoreConfiguration getTrustStoreConfiguration(){
        return platformConfiguration.getTrustStoreConfiguration();
    }

    public synchronized ClientVPNConfiguration getClientVPNConfiguration(){
        return platformConfiguration.getClientVPNConfiguration();
    }

    /**
     * Each section setter returns whether anything was applied, as the concrete time zone and
     * date-time setters below do.
     */
    public abstract boolean setTimesyncConfiguration(TimesyncConfiguration timesyncConfiguration) throws SerializeException;

    public abstract boolean setLoggingConfiguration(LoggingConfiguration newLoggingConfiguration) throws SerializeException;

    public abstract boolean setPlatformConfiguration(T newPlatformConfiguration) throws SerializeException;

    public abstract boolean setTimeConfiguration(DateTimeConfiguration dateTimeConfiguration, TimeZoneConfiguration newTimeZoneConfiguration, TimesyncConfiguration newTimesyncConfiguration) throws SerializeException;

    public abstract boolean setWebserviceConfiguration(WebserviceConfiguration newWebserviceConfiguration) throws SerializeException;

    public abstract boolean setTrustStoreConfiguration(TrustStoreConfiguration newTrustStoreConfiguration) throws SerializeException;

    public abstract boolean setNetworkConfiguration(AbstractNetworkConfiguration newNetworkConfiguration) throws SerializeException;

    public abstract boolean setVPNConfiguration(ClientVPNConfiguration newVpnConfiguration) throws SerializeException;

    public synchronized boolean setTimeZoneConfiguration(TimeZoneConfiguration newTimeZoneConfiguration) throws SerializeException {
        // When nothing changed, the backend is never called and the method returns false; the new
        // time zone is sent only as a task argument and is never written to configurationStorage.
        if (newTimeZoneConfiguration.hasChanged()) {
            final Map<Class<?>, String> configurationChanges = new HashMap<>();
            configurationChanges.put(TimeZoneConfiguration.class, newTimeZoneConfiguration.getTaskArgument());
            backendControl.applyConfigurationChanges(configurationChanges);
            return true;
        }
        return false;
    }

    public synchronized boolean setDateTimeConfiguration(DateTimeConfiguration newDateTimeConfiguration) throws SerializeException {
        // Both checks must pass, so an object that has no configuration is ignored even when it
        // reports a change.
        if (newDateTimeConfiguration.hasConfiguration() && newDateTimeConfiguration.hasChanged()) {
            final Map<Class<?>, String> configurationChanges = new HashedMap<>();
            configurationChanges.put(DateTimeConfiguration.class, newDateTimeConfiguration.getTaskArgumentString());
            backendControl.applyConfigurationChanges(configurationChanges);
            return true;
        }
        return false;
    }

    protected boolean updateConfiguration(T newConfiguration) throws SerializeException {
        // When the result is empty, nothing is saved or applied and false is returned.
        final Map<Class<?>, String> configurationChanges = getConfigurationChanges(newConfiguration);
        if (configurationChanges.size() > 0) {
            // The field is replaced only after saving and applying return, so a SerializeException
            // from saving leaves the old configuration current and the backend untouched.
            configurationStorage.saveConfiguration(newConfiguration);
            backendControl.applyConfigurationChanges(configurationChanges);
            platformConfiguration = newConfiguration;
            return true;
        }
        return false;
    }

    protected Map<Class<?>, String> getConfigurationChanges(T newConfiguration) throws SerializeException {
        // Only the class key matters here, so the values are null, unlike the task-argument
        // strings used for time zone and date-time. For example, if only the webservice section
        // differs, the map is {WebserviceConfiguration.class: null}.
        final Map<Class<?>, String> configurationChanges = new HashMap<>();
        if (configurationChangeManager.hasChanged(platformConfiguration.getTimesyncConfiguration(), newConfiguration.getTimesyncConfiguration())) {
            configurationChanges.put(TimesyncConfiguration.class, null);
        }
        if (configurationChangeManager.hasChanged(platformConfiguration.getLoggingConfiguration(), newConfiguration.getLoggingConfiguration())) {
            configurationChanges.put(LoggingConfiguration.class, null);
            // The new logging settings take effect while the changes are still being computed,
            // before updateConfiguration saves or applies anything.
            newConfiguration.getLoggingConfiguration().apply();
        }
        if (configurationChangeManager.hasChanged(platformConfiguration.getWebserviceConfiguration(), newConfiguration.getWebserviceConfiguration())) {
            configurationChanges.put(WebserviceConfiguration.class, null);
        }
        // getPlatformConfiguration takes the instance lock, which Java monitors allow even when
        // the caller already holds it.
        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getTrustStoreConfiguration(), newConfiguration.getTrustStoreConfiguration())) {
            configurationChanges.put(TrustStoreConfiguration.class, null);
        }
        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getClientVPNConfiguration(), newConfiguration.getClientVPNConfiguration())) {
            configurationChanges.put(ClientVPNConfiguration.class, null);
        }
        return configurationChanges;
    }
}
