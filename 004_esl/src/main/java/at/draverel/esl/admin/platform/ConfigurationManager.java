/*
 * Keeps the access point's current configuration in memory, loaded from ConfigurationStorage, and
 * applies edits to it. Most setters build a new AccessPointConfiguration from the held one with
 * one part swapped. They pass it to updateConfiguration, which compares each part through
 * ConfigurationChangeManager, saves the whole, tells BackendControl which part classes changed,
 * and then replaces the held copy. Time zone and date/time edits are never stored here; they go
 * straight to the backend as task argument strings. Every public method is synchronized on the
 * instance, so a read never interleaves with an update or reload.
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
import at.draverel.esl.core.OutputPower;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.map.HashedMap;

public class ConfigurationManager {

    static ESLLogger logger = ESLLogger.getLogger(ConfigurationManager.class);

    /**
     * Receives a map keyed by the class of each changed part, and is only called when that map is
     * non-empty.
     */
    private final BackendControl backendControl;
    /**
     * Loads and saves the whole AccessPointConfiguration at once; there is no per-part
     * persistence.
     */
    private final ConfigurationStorage configurationStorage;
    /**
     * Decides per part whether an old and new value differ; it is created here rather than passed
     * in.
     */
    private final ConfigurationChangeManager configurationChangeManager;

    /**
     * The configuration currently in force. It is replaced as a whole by reload,
     * updateConfiguration and setTimeConfiguration, and never edited part by part in this class.
     */
    private AccessPointConfiguration accessPointConfiguration;
    /**
     * Not part of the stored configuration; a fresh instance is created on construction and on
     * each reload.
     */
    private TimeZoneConfiguration timeZoneConfiguration;

    /**
     * reload must come last because it reads configurationStorage. A SerializeException from
     * loading escapes the constructor, so no manager exists without a loaded configuration.
     */
    public ConfigurationManager(BackendControl backendControl, ConfigurationStorage configurationStorage) throws InitializationException, SerializeException {
        this.backendControl = backendControl;
        this.configurationStorage = configurationStorage;
        this.configurationChangeManager = new ConfigurationChangeManager();
        this.timeZoneConfiguration = new TimeZoneConfiguration();
        reload();
    }

    /**
     * Replaces the in-memory state with what storage holds and applies its logging settings at
     * once, so logging matches the loaded data. If loadConfiguration throws, the assignment is
     * skipped and the previously held configuration stays in place.
     */
    public synchronized void reload() throws SerializeException {
        this.accessPointConfiguration = this.configurationStorage.loadConfiguration();
        this.accessPointConfiguration.getLoggingConfiguration().apply();

        this.timeZoneConfiguration = new TimeZoneConfiguration();
    }

    /**
     * Returns the held object itself, not a copy.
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
     * Nothing about date and time is held here, so each call builds a new object.
     */
    public synchronized DateTimeConfiguration getDateTimeConfiguration() {
        return new DateTimeConfiguration();
    }

    /**
     * The only setter that takes the auto configuration from the caller; every other part is
     * carried over from the held configuration.
     */
    public synchronized boolean setAutoConfiguration(AutoConfiguration autoConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                autoConfiguration,
                this.accessPointConfiguration.getWirelessConfiguration(),
                this.accessPointConfiguration.getNetworkConfiguration(),
                this.accessPointConfiguration.getTimesyncConfiguration(),
                this.accessPointConfiguration.getMSPConfiguration(),
                this.accessPointConfiguration.getBroadcastConfiguration(),
                this.accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    public synchronized WirelessConfiguration getWirelessConfiguration() {
        return accessPointConfiguration.getWirelessConfiguration();
    }

    /**
     * Only the channel is taken from the argument; the other wireless settings are copied from the
     * held configuration. Auto configuration is forced to DISABLED, so a manual change turns auto
     * mode off. If it was on, the change map also carries AutoConfiguration.
     */
    public synchronized boolean setWirelessConfiguration(WirelessConfiguration wirelessConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                AutoConfiguration.DISABLED,
                new WirelessConfiguration(
                accessPointConfiguration.getWirelessConfiguration(),
                wirelessConfiguration.getChannel()),
                this.accessPointConfiguration.getNetworkConfiguration(),
                this.accessPointConfiguration.getTimesyncConfiguration(),
                this.accessPointConfiguration.getMSPConfiguration(),
                this.accessPointConfiguration.getBroadcastConfiguration(),
                this.accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    public synchronized NetworkConfiguration getNetworkConfiguration() {
        return accessPointConfiguration.getNetworkConfiguration();
    }

    /**
     * Like the other manual setters, this replaces one part whole and forces
     * AutoConfiguration.DISABLED. Example: with auto enabled and a different network,
     * updateConfiguration reports both AutoConfiguration and NetworkConfiguration to the backend
     * and returns true.
     */
    public synchronized boolean setNetworkConfiguration(NetworkConfiguration networkConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                AutoConfiguration.DISABLED,
                this.accessPointConfiguration.getWirelessConfiguration(),
                networkConfiguration,
                this.accessPointConfiguration.getTimesyncConfiguration(),
                this.accessPointConfiguration.getMSPConfiguration(),
                this.accessPointConfiguration.getBroadcastConfiguration(),
                this.accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    public synchronized TimesyncConfiguration getTimesyncConfiguration() {
        return accessPointConfiguration.getTimesyncConfiguration();
    }

    /**
     * Unlike setTimeConfiguration, this path goes through updateConfiguration. It compares every
     * part and reports every part that changed.
     */
    public synchronized boolean setTimesyncConfiguration(TimesyncConfiguration timesyncConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                AutoConfiguration.DISABLED,
                this.accessPointConfiguration.getWirelessConfiguration(),
                this.accessPointConfiguration.getNetworkConfiguration(),
                timesyncConfiguration,
                this.accessPointConfiguration.getMSPConfiguration(),
                this.accessPointConfiguration.getBroadcastConfiguration(),
                this.accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    public synchronized MSPConfiguration getMspConfiguration() {
        return accessPointConfiguration.getMSPConfiguration();
    }

    /**
     * Replaces the MSP part whole and disables auto configuration.
     */
    public synchronized boolean setMspConfiguration(MSPConfiguration mspConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                AutoConfiguration.DISABLED,
                this.accessPointConfiguration.getWirelessConfiguration(),
                this.accessPointConfiguration.getNetworkConfiguration(),
                this.accessPointConfiguration.getTimesyncConfiguration(),
                mspConfiguration,
                this.accessPointConfiguration.getBroadcastConfiguration(),
                this.accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    public synchronized BroadcastConfiguration getBroadcastConfiguration() {
        return accessPointConfiguration.getBroadcastConfiguration();
    }

    /**
     * Replaces the broadcast part whole and disables auto configuration.
     */
    public synchronized boolean setBroadcastConfiguration(BroadcastConfiguration broadcastConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                AutoConfiguration.DISABLED,
                this.accessPointConfiguration.getWirelessConfiguration(),
                this.accessPointConfiguration.getNetworkConfiguration(),
                this.accessPointConfiguration.getTimesyncConfiguration(),
                this.accessPointConfiguration.getMSPConfiguration(),
                broadcastConfiguration,
                this.accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    public synchronized LoggingConfiguration getLoggingConfiguration() {
        return accessPointConfiguration.getLoggingConfiguration();
    }

    /**
     * When the logging part differs, updateConfiguration also applies it in-process as well as
     * reporting it.
     */
    public synchronized boolean setLoggingConfiguration(LoggingConfiguration loggingConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                AutoConfiguration.DISABLED,
                this.accessPointConfiguration.getWirelessConfiguration(),
                this.accessPointConfiguration.getNetworkConfiguration(),
                this.accessPointConfiguration.getTimesyncConfiguration(),
                this.accessPointConfiguration.getMSPConfiguration(),
                this.accessPointConfiguration.getBroadcastConfiguration(),
                loggingConfiguration);
        return updateConfiguration(newConfiguration);
    }

    /**
     * Unlike the manual setters above, this keeps the current auto configuration. Only the output
     * power inside the wireless part is replaced.
     */
    public synchronized boolean setOutputPowerConfiguration(OutputPower outputPowerSetting) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                this.accessPointConfiguration.getAutoConfiguration(),
                new WirelessConfiguration(
                        this.accessPointConfiguration.getWirelessConfiguration(),
                        outputPowerSetting),
                this.accessPointConfiguration.getNetworkConfiguration(),
                this.accessPointConfiguration.getTimesyncConfiguration(),
                this.accessPointConfiguration.getMSPConfiguration(),
                this.accessPointConfiguration.getBroadcastConfiguration(),
                this.accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Uses a factory rather than a copy constructor because the argument has the same OutputPower
     * type as the one in setOutputPowerConfiguration.
     */
    public synchronized boolean setMaxOutputPowerConfiguration(OutputPower maxOutputPowerSetting) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                this.accessPointConfiguration.getAutoConfiguration(),
                WirelessConfiguration.createWithMaxOutputPower(
                        this.accessPointConfiguration.getWirelessConfiguration(),
                        maxOutputPowerSetting),
                this.accessPointConfiguration.getNetworkConfiguration(),
                this.accessPointConfiguration.getTimesyncConfiguration(),
                this.accessPointConfiguration.getMSPConfiguration(),
                this.accessPointConfiguration.getBroadcastConfiguration(),
                this.accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Keeps auto configuration and changes only the window size within the wireless part.
     */
    public synchronized boolean setWindowSizeConfiguration(int windowSize) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                this.accessPointConfiguration.getAutoConfiguration(),
                new WirelessConfiguration(
                        this.accessPointConfiguration.getWirelessConfiguration(),
                        windowSize),
                this.accessPointConfiguration.getNetworkConfiguration(),
                this.accessPointConfiguration.getTimesyncConfiguration(),
                this.accessPointConfiguration.getMSPConfiguration(),
                this.accessPointConfiguration.getBroadcastConfiguration(),
                this.accessPointConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Takes network, timesync, MSP, broadcast and logging whole from the incoming configuration.
     * From its wireless part it takes only the channel, and it ignores its auto configuration,
     * keeping the held one. So incoming output power or window size values have no effect here.
     */
    public synchronized boolean setAccessPointConfiguration(AccessPointConfiguration incomingConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                this.accessPointConfiguration.getAutoConfiguration(),
                new WirelessConfiguration(
                        this.accessPointConfiguration.getWirelessConfiguration(),
                        incomingConfiguration.getWirelessConfiguration().getChannel()),
                incomingConfiguration.getNetworkConfiguration(),
                incomingConfiguration.getTimesyncConfiguration(),
                incomingConfiguration.getMSPConfiguration(),
                incomingConfiguration.getBroadcastConfiguration(),
                incomingConfiguration.getLoggingConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Time zone and date/time changes are only forwarded as argument strings, while a timesync
     * change is also saved and swapped in. Example: if only the time zone changed, the map has one
     * entry, storage is untouched, the backend is called once and the result is true.
     */
    public synchronized boolean setTimeConfiguration(DateTimeConfiguration newDateTimeConfiguration,
                                        TimeZoneConfiguration newTimeZoneConfiguration,
                                        TimesyncConfiguration newTimesyncConfiguration) throws SerializeException {
        Map<Class<?>, String> configurationChanges = new HashMap<Class<?>, String>();

        if(newTimeZoneConfiguration.hasChanged()) {
            configurationChanges.put(TimeZoneConfiguration.class, newTimeZoneConfiguration.getTaskArgument());
        }

        // Only add the date/time configuration to the changes if it is present and has changed
        if(newDateTimeConfiguration.hasConfiguration() && newDateTimeConfiguration.hasChanged()) {
            configurationChanges.put(DateTimeConfiguration.class, newDateTimeConfiguration.getTaskArgumentString());
        }

        // A timesync change disables auto configuration. AutoConfiguration is reported only when
        // it was not already DISABLED.
        if(this.configurationChangeManager.hasChanged(this.accessPointConfiguration.getTimesyncConfiguration(), newTimesyncConfiguration)) {
            configurationChanges.put(TimesyncConfiguration.class, null);
            if(this.configurationChangeManager.hasChanged(this.accessPointConfiguration.getAutoConfiguration(), AutoConfiguration.DISABLED)) {
                configurationChanges.put(AutoConfiguration.class, null);
            }

            AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                    AutoConfiguration.DISABLED,
                    this.accessPointConfiguration.getWirelessConfiguration(),
                    this.accessPointConfiguration.getNetworkConfiguration(),
                    newTimesyncConfiguration,
                    this.accessPointConfiguration.getMSPConfiguration(),
                    this.accessPointConfiguration.getBroadcastConfiguration(),
                    this.accessPointConfiguration.getLoggingConfiguration());
            // Saving comes before the swap, so if saving throws, the held configuration stays old
            // and the backend is not called. The swap happens before the backend is told, unlike
            // updateConfiguration.
            this.configurationStorage.saveConfiguration(newConfiguration);
            this.accessPointConfiguration = newConfiguration;
        }

        // True when any of the three kinds of change was forwarded, even if nothing was saved.
        if(configurationChanges.size() > 0) {
            this.backendControl.applyConfigurationChanges(configurationChanges);
            return true;
        }

        return false;
    }

    /**
     * Relies only on the argument's own hasChanged. It neither compares against nor updates the
     * held timeZoneConfiguration, and nothing is saved.
     */
    public synchronized boolean setTimeZoneConfiguration(TimeZoneConfiguration newTimeZoneConfiguration) throws SerializeException {
        if(newTimeZoneConfiguration.hasChanged()) {
            Map<Class<?>, String> configurationChanges = new HashMap<Class<?>, String>();
            configurationChanges.put(TimeZoneConfiguration.class, newTimeZoneConfiguration.getTaskArgument());
            this.backendControl.applyConfigurationChanges(configurationChanges);
            return true;
        }
        return false;
    }

    /**
     * Same shape as setTimeZoneConfiguration, but it also requires that a date/time value is
     * present before anything is forwarded.
     */
    public synchronized boolean setDateTimeConfiguration(DateTimeConfiguration newDateTimeConfiguration) throws SerializeException {
        // Only add the date/time configuration to the changes if it is present and has changed
        if(newDateTimeConfiguration.hasConfiguration() && newDateTimeConfiguration.hasChanged()) {
            Map<Class<?>, String> configurationChanges = new HashedMap();
            configurationChanges.put(DateTimeConfiguration.class, newDateTimeConfiguration.getTaskArgumentString());
            this.backendControl.applyConfigurationChanges(configurationChanges);
            return true;
        }
        return false;
    }

    /**
     * Shared end of most setters. It builds a change map keyed by part class with null values,
     * because the class alone tells the backend what to reapply. Only the time paths carry an
     * argument string. If nothing differs, nothing is saved or sent and the result is false.
     */
    private boolean updateConfiguration(AccessPointConfiguration newConfiguration) throws SerializeException {
        Map<Class<?>, String> configurationChanges = new HashMap<Class<?>, String>();

        if(this.configurationChangeManager.hasChanged(this.accessPointConfiguration.getAutoConfiguration(), newConfiguration.getAutoConfiguration())) {
            configurationChanges.put(AutoConfiguration.class, null);
        }
        if(this.configurationChangeManager.hasChanged(this.accessPointConfiguration.getWirelessConfiguration(), newConfiguration.getWirelessConfiguration())) {
            configurationChanges.put(WirelessConfiguration.class, null);
        }
        if(this.configurationChangeManager.hasChanged(this.accessPointConfiguration.getNetworkConfiguration(), newConfiguration.getNetworkConfiguration())) {
            configurationChanges.put(NetworkConfiguration.class, null);
        }
        if(this.configurationChangeManager.hasChanged(this.accessPointConfiguration.getTimesyncConfiguration(), newConfiguration.getTimesyncConfiguration())) {
            configurationChanges.put(TimesyncConfiguration.class, null);
        }
        if(this.configurationChangeManager.hasChanged(this.accessPointConfiguration.getMSPConfiguration(), newConfiguration.getMSPConfiguration())) {
            configurationChanges.put(MSPConfiguration.class, null);
        }
        if(this.configurationChangeManager.hasChanged(this.accessPointConfiguration.getBroadcastConfiguration(), newConfiguration.getBroadcastConfiguration())) {
            configurationChanges.put(BroadcastConfiguration.class, null);
        }
        // Logging is applied in-process as soon as a difference is found. This happens before
        // saving, so it stays applied even if saveConfiguration then throws.
        if(this.configurationChangeManager.hasChanged(this.accessPointConfiguration.getLoggingConfiguration(), newConfiguration.getLoggingConfiguration())) {
            configurationChanges.put(LoggingConfiguration.class, null);
            newConfiguration.getLoggingConfiguration().apply();
        }

        // Order is save, then notify the backend, then swap. If saving throws, the backend hears
        // nothing and the held configuration stays the old one.
        if(configurationChanges.size() > 0) {
            this.configurationStorage.saveConfiguration(newConfiguration);
            this.backendControl.applyConfigurationChanges(configurationChanges);
            this.accessPointConfiguration = newConfiguration;
            return true;
        }

        return false;
    }

}
