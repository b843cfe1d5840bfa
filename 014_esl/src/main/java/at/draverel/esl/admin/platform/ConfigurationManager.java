/*
 * Holds the current access point configuration loaded from a ConfigurationStorage and lets callers
 * replace one section at a time. Each section setter builds a new AccessPointConfiguration from
 * the current sections plus the incoming one, then hands it to updateConfiguration. That method
 * compares the sections, saves, tells BackendControl which section classes changed, and only then
 * swaps the new configuration in. Time zone and date/time changes skip storage and go straight to
 * the backend as task arguments. All public methods are synchronized, so reading and replacing the
 * current configuration happen under the instance lock.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.AccessPointConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.ConfigurationChangeManager;
import at.draverel.esl.admin.DateTimeConfiguration;
import at.draverel.esl.admin.LoggingConfiguration;
import at.draverel.esl.admin.NetworkConfiguration;
import at.draverel.esl.admin.TimeZoneConfiguration;
import at.draverel.esl.admin.TimesyncConfiguration;
import at.draverel.esl.admin.WirelessConfiguration;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.map.HashedMap;

public class ConfigurationManager {

    static ESLLogger logger = ESLLogger.getLogger(ConfigurationManager.class);
    private final BackendControl backendControl;
    private final ConfigurationStorage configurationStorage;
    private final ConfigurationChangeManager configurationChangeManager;
    /**
     * Replaced as a whole, never mutated. Getters read sections from whichever instance is
     * current.
     */
    private AccessPointConfiguration accessPointConfiguration;
    /**
     * Only the constructor and reload replace this. The time zone setters send changes to the
     * backend but leave it as it was.
     */
    private TimeZoneConfiguration timeZoneConfiguration;

    /**
     * reload must run after configurationStorage is assigned, because it reads from it. If loading
     * fails, the SerializeException escapes and no manager is created.
     */
    public ConfigurationManager(BackendControl backendControl, ConfigurationStorage configurationStorage) throws InitializationException, SerializeException {
        this.backendControl = backendControl;
        this.configurationStorage = configurationStorage;
        // Decides, for each section, whether the old and new values differ. Every set path relies
        // on it.
        this.configurationChangeManager = new ConfigurationChangeManager();
        this.timeZoneConfiguration = new TimeZoneConfiguration();
        reload();
    }

    /**
     * Replaces the in-memory configuration with the stored one and applies its logging settings at
     * once, so logging matches what was loaded. The time zone view is rebuilt as well.
     */
    public synchronized void reload() throws SerializeException {
        accessPointConfiguration = configurationStorage.loadConfiguration();
        accessPointConfiguration.getLoggingConfiguration().apply();
        timeZoneConfiguration = new TimeZoneConfiguration();
    }

    /**
     * Returns the held instance. A later set assigns a new object, so a caller holding this one
     * keeps seeing the old values.
     */
    public synchronized AccessPointConfiguration getAccessPointConfiguration() {
        return accessPointConfiguration;
    }

    public synchronized AutoConfiguration getAutoConfiguration() {
        return accessPointConfiguration.getAutoConfiguration();
    }

    public synchronized TimeZoneConfiguration getTimeZoneConfiguration() {
        return timeZoneConfiguration;
    }

    /**
     * Builds a new instance on each call instead of returning a held one.
     */
    public synchronized DateTimeConfiguration getDateTimeConfiguration() {
        return new DateTimeConfiguration();
    }

    /**
     * Unlike the other section setters, this one keeps the auto configuration that is passed in
     * instead of forcing DISABLED.
     */
    public synchronized boolean setAutoConfiguration(AutoConfiguration autoConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(autoConfiguration, accessPointConfiguration.getWirelessConfiguration(), accessPointConfiguration.getNetworkConfiguration(), accessPointConfiguration.getTimesyncConfiguration(), accessPointConfiguration.getMSPConfiguration(), accessPointConfiguration.getBroadcastConfiguration(), accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    public synchronized WirelessConfiguration getWirelessConfiguration() {
        return accessPointConfiguration.getWirelessConfiguration();
    }

    public synchronized boolean setWirelessConfiguration(WirelessConfiguration wirelessConfiguration) throws SerializeException {
        // Any manual section change forces auto configuration to DISABLED. If it was enabled
        // before, updateConfiguration reports AutoConfiguration as changed and saves, even when
        // the wireless section is equal.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED, wirelessConfiguration, accessPointConfiguration.getNetworkConfiguration(), accessPointConfiguration.getTimesyncConfiguration(), accessPointConfiguration.getMSPConfiguration(), accessPointConfiguration.getBroadcastConfiguration(), accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    public synchronized NetworkConfiguration getNetworkConfiguration() {
        return accessPointConfiguration.getNetworkConfiguration();
    }

    public synchronized boolean setNetworkConfiguration(NetworkConfiguration networkConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED, accessPointConfiguration.getWirelessConfiguration(), networkConfiguration, accessPointConfiguration.getTimesyncConfiguration(), accessPointConfiguration.getMSPConfiguration(), accessPointConfiguration.getBroadcastConfiguration(), accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    public synchronized TimesyncConfiguration getTimesyncConfiguration() {
        return accessPointConfiguration.getTimesyncConfiguration();
    }

    public synchronized boolean setTimesyncConfiguration(TimesyncConfiguration timesyncConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED, accessPointConfiguration.getWirelessConfiguration(), accessPointConfiguration.getNetworkConfiguration(), timesyncConfiguration, accessPointConfiguration.getMSPConfiguration(), accessPointConfiguration.getBroadcastConfiguration(), accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    public synchronized MSPConfiguration getMspConfiguration() {
        return accessPointConfiguration.getMSPConfiguration();
    }

    public synchronized boolean setMspConfiguration(MSPConfiguration mspConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED, accessPointConfiguration.getWirelessConfiguration(), accessPointConfiguration.getNetworkConfiguration(), accessPointConfiguration.getTimesyncConfiguration(), mspConfiguration, accessPointConfiguration.getBroadcastConfiguration(), accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    public synchronized BroadcastConfiguration getBroadcastConfiguration() {
        return accessPointConfiguration.getBroadcastConfiguration();
    }

    public synchronized boolean setBroadcastConfiguration(BroadcastConfiguration broadcastConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED, accessPointConfiguration.getWirelessConfiguration(), accessPointConfiguration.getNetworkConfiguration(), accessPointConfiguration.getTimesyncConfiguration(), accessPointConfiguration.getMSPConfiguration(), broadcastConfiguration, accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    public synchronized LoggingConfiguration getLoggingConfiguration() {
        return accessPointConfiguration.getLoggingConfiguration();
    }

    public synchronized boolean setLoggingConfiguration(LoggingConfiguration loggingConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED, accessPointConfiguration.getWirelessConfiguration(), accessPointConfiguration.getNetworkConfiguration(), accessPointConfiguration.getTimesyncConfiguration(), accessPointConfiguration.getMSPConfiguration(), accessPointConfiguration.getBroadcastConfiguration(), loggingConfiguration);
        return updateConfiguration(newConfiguration);
    }

    /**
     * Copies every section from the incoming configuration except auto configuration, which is
     * kept from the current one. So this call never switches auto configuration on or off.
     */
    public synchronized boolean setAccessPointConfiguration(AccessPointConfiguration incomingConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(accessPointConfiguration.getAutoConfiguration(), incomingConfiguration.getWirelessConfiguration(), incomingConfiguration.getNetworkConfiguration(), incomingConfiguration.getTimesyncConfiguration(), incomingConfiguration.getMSPConfiguration(), incomingConfiguration.getBroadcastConfiguration(), incomingConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Gathers up to four changes into one backend call. Time zone and date/time are sent only as
     * task arguments. A changed timesync section is saved with auto configuration DISABLED and
     * swapped in before the backend is called. Example: if only timesync differs and auto
     * configuration was enabled, the map holds TimesyncConfiguration and AutoConfiguration, both
     * with null values, and the method returns true.
     */
    public synchronized boolean setTimeConfiguration(DateTimeConfiguration newDateTimeConfiguration, TimeZoneConfiguration newTimeZoneConfiguration, TimesyncConfiguration newTimesyncConfiguration) throws SerializeException {
        Map<Class<?>, String> configurationChanges = new HashMap<Class<?>, String>();
        if (newTimeZoneConfiguration.hasChanged()) {
            configurationChanges.put(TimeZoneConfiguration.class, newTimeZoneConfiguration.getTaskArgument());
        }
        // Date/time is sent only when the object both carries a configuration and reports a
        // change.
        if (newDateTimeConfiguration.hasConfiguration() && newDateTimeConfiguration.hasChanged()) {
            configurationChanges.put(DateTimeConfiguration.class, newDateTimeConfiguration.getTaskArgumentString());
        }
        if (configurationChangeManager.hasChanged(accessPointConfiguration.getTimesyncConfiguration(), newTimesyncConfiguration)) {
            configurationChanges.put(TimesyncConfiguration.class, null);
            if (configurationChangeManager.hasChanged(accessPointConfiguration.getAutoConfiguration(), AutoConfiguration.DISABLED)) {
                configurationChanges.put(AutoConfiguration.class, null);
            }
            AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED, accessPointConfiguration.getWirelessConfiguration(), accessPointConfiguration.getNetworkConfiguration(), newTimesyncConfiguration, accessPointConfiguration.getMSPConfiguration(), accessPointConfiguration.getBroadcastConfiguration(), accessPointConfiguration.getLoggingConfiguration());
            // The save and the swap both happen before applyConfigurationChanges. If that call
            // throws, the new timesync section is already stored and current.
            configurationStorage.saveConfiguration(newConfiguration);
            accessPointConfiguration = newConfiguration;
        }

        // When nothing changed, the method returns false without calling the backend.
        if (configurationChanges.size() > 0) {
            backendControl.applyConfigurationChanges(configurationChanges);
            return true;
        }
        return false;
    }

    /**
     * Sends only the time zone task argument. Neither storage nor the held timeZoneConfiguration
     * is touched.
     */
    public synchronized boolean setTimeZoneConfiguration(TimeZoneConfiguration newTimeZoneConfiguration) throws SerializeException {
        if (newTimeZoneConfiguration.hasChanged()) {
            Map<Class<?>, String> configurationChanges = new HashMap<Class<?>, String>();
            configurationChanges.put(TimeZoneConfiguration.class, newTimeZoneConfiguration.getTaskArgument());
            backendControl.applyConfigurationChanges(configurationChanges);
            return true;
        }
        return false;
    }

    public synchronized boolean setDateTimeConfiguration(DateTimeConfiguration newDateTimeConfiguration) throws SerializeException {
        if (newDateTimeConfiguration.hasConfiguration() && newDateTimeConfiguration.hasChanged()) {
            // A commons-collections HashedMap, passed to the backend through the Map interface
            // just like the HashMap used elsewhere.
            Map<Class<?>, String> configurationChanges = new HashedMap<Class<?>, String>();
            configurationChanges.put(DateTimeConfiguration.class, newDateTimeConfiguration.getTaskArgumentString());
            backendControl.applyConfigurationChanges(configurationChanges);
            return true;
        }
        return false;
    }

    /**
     * Compares all seven sections through configurationChangeManager and records the class of each
     * changed section with a null value. On success the order is: save to storage, notify the
     * backend, then replace the current configuration. If saving throws, nothing is replaced. If
     * the backend call throws, storage already holds the new configuration but the in-memory one
     * stays old. Returns false and writes nothing when no section changed.
     */
    private boolean updateConfiguration(AccessPointConfiguration newConfiguration) throws SerializeException {
        Map<Class<?>, String> configurationChanges = new HashMap<Class<?>, String>();
        if (configurationChangeManager.hasChanged(accessPointConfiguration.getAutoConfiguration(), newConfiguration.getAutoConfiguration())) {
            configurationChanges.put(AutoConfiguration.class, null);
        }
        if (configurationChangeManager.hasChanged(accessPointConfiguration.getWirelessConfiguration(), newConfiguration.getWirelessConfiguration())) {
            configurationChanges.put(WirelessConfiguration.class, null);
        }
        if (configurationChangeManager.hasChanged(accessPointConfiguration.getNetworkConfiguration(), newConfiguration.getNetworkConfiguration())) {
            configurationChanges.put(NetworkConfiguration.class, null);
        }
        if (configurationChangeManager.hasChanged(accessPointConfiguration.getTimesyncConfiguration(), newConfiguration.getTimesyncConfiguration())) {
            configurationChanges.put(TimesyncConfiguration.class, null);
        }
        if (configurationChangeManager.hasChanged(accessPointConfiguration.getMSPConfiguration(), newConfiguration.getMSPConfiguration())) {
            configurationChanges.put(MSPConfiguration.class, null);
        }
        if (configurationChangeManager.hasChanged(accessPointConfiguration.getBroadcastConfiguration(), newConfiguration.getBroadcastConfiguration())) {
            configurationChanges.put(BroadcastConfiguration.class, null);
        }
        if (configurationChangeManager.hasChanged(accessPointConfiguration.getLoggingConfiguration(), newConfiguration.getLoggingConfiguration())) {
            configurationChanges.put(LoggingConfiguration.class, null);
            // Applied before storage is saved, so the new logging settings are active even if a
            // later step throws.
            newConfiguration.getLoggingConfiguration().apply();  // Can directly be applied
        }

        // The check on the collected map means an unchanged configuration is never saved or sent
        // to the backend.
        if (configurationChanges.size() > 0) {
            configurationStorage.saveConfiguration(newConfiguration);
            backendControl.applyConfigurationChanges(configurationChanges);
            accessPointConfiguration = newConfiguration;
            return true;
        }
        return false;
    }
}
