/*
 * Keeps an access point's configuration as one AccessPointConfiguration made of ten sections, and
 * changes it by building a whole new object. Each setter copies every current section from
 * getPlatformConfiguration(), swaps in the new part and passes the result to the inherited
 * updateConfiguration. Most setters also force auto configuration to DISABLED, so a manual edit of
 * one section switches auto mode off, while the power, window-size and whole-configuration setters
 * keep the current auto setting. The getConfigurationChanges override decides which section
 * classes are reported to the backend as changed. Time settings take their own path, which writes
 * storage and calls the backend directly.
 */
package at.draverel.esl.admin.platform.config.manager;

import at.draverel.esl.admin.platform.config.DateTimeConfiguration;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.SSLConfiguration;
import at.draverel.esl.admin.platform.config.TimeZoneConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.control.BackendControl;
import at.draverel.esl.admin.platform.config.network.AbstractNetworkConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.admin.platform.config.storage.ConfigurationStorage;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.esl.core.OutputPower;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.HashMap;
import java.util.Map;

/**
 * Every public method is synchronized, so the read-copy-replace sequence inside a setter is not
 * interleaved with another synchronized call on the same manager.
 */
public class AccessPointConfigurationManager extends ConfigurationManager<AccessPointConfiguration> {

    static ESLLogger logger = ESLLogger.getLogger(AccessPointConfigurationManager.class);

    /**
     * Backend control and storage go straight to the superclass; an InitializationException or
     * SerializeException thrown there ends construction.
     */
    public AccessPointConfigurationManager(BackendControl backendControl,
            ConfigurationStorage<AccessPointConfiguration> configurationStorage) throws InitializationException,
            SerializeException {
        super(backendControl, configurationStorage);
    }

    public synchronized AutoConfiguration getAutoConfiguration() {
        return getPlatformConfiguration().getAutoConfiguration();
    }

    /**
     * This is the only setter that takes the auto setting from the caller. All nine other sections
     * are copied unchanged from the current configuration.
     */
    public synchronized boolean setAutoConfiguration(AutoConfiguration autoConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(autoConfiguration,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(), getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(), getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration());

        return updateConfiguration(newConfiguration);
    }

    public synchronized WirelessConfiguration getWirelessConfiguration() {
        return getPlatformConfiguration().getWirelessConfiguration();
    }

    public synchronized boolean setWirelessConfiguration(WirelessConfiguration wirelessConfiguration)
            throws SerializeException {
        // Only the channel of the argument is read; the new wireless section is built from the
        // current one plus that channel, so any other values the argument carries are ignored.
        // Auto configuration is forced to DISABLED, which means a manual channel choice turns auto
        // mode off.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                new WirelessConfiguration(getPlatformConfiguration().getWirelessConfiguration(), wirelessConfiguration.getChannel()),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(), getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(), getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration());

        return updateConfiguration(newConfiguration);
    }

    public synchronized NetworkConfiguration getNetworkConfiguration() {
        return getPlatformConfiguration().getNetworkConfiguration();
    }

    @Override
    public synchronized boolean setNetworkConfiguration(AbstractNetworkConfiguration networkConfiguration)
            throws SerializeException {
        // The cast requires the argument to be a NetworkConfiguration. Any other
        // AbstractNetworkConfiguration subtype throws ClassCastException before a new
        // configuration is built or stored.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                (NetworkConfiguration) networkConfiguration, getPlatformConfiguration().getTimesyncConfiguration(),
                getPlatformConfiguration().getMSPConfiguration(), getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(), getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration());

        return updateConfiguration(newConfiguration);
    }

    @Override
    public synchronized boolean setTimesyncConfiguration(TimesyncConfiguration timesyncConfiguration)
            throws SerializeException {
        // Unlike setTimeConfiguration, this goes through updateConfiguration. Timesync itself is
        // not compared in this class's getConfigurationChanges, so only the superclass map and the
        // forced auto change can report it.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(), timesyncConfiguration,
                getPlatformConfiguration().getMSPConfiguration(), getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(), getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration());

        return updateConfiguration(newConfiguration);
    }

    public synchronized MSPConfiguration getMspConfiguration() {
        return getPlatformConfiguration().getMSPConfiguration();
    }

    public synchronized boolean setMspConfiguration(MSPConfiguration mspConfiguration) throws SerializeException {
        // As with the other single-section setters, auto configuration is reset to DISABLED. If it
        // held any other value, getConfigurationChanges reports AutoConfiguration as well as
        // MSPConfiguration.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(), mspConfiguration,
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(), getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(), getPlatformConfiguration().getTrustStoreConfiguration());

        return updateConfiguration(newConfiguration);
    }

    public synchronized BroadcastConfiguration getBroadcastConfiguration() {
        return getPlatformConfiguration().getBroadcastConfiguration();
    }

    public synchronized boolean setBroadcastConfiguration(BroadcastConfiguration broadcastConfiguration)
            throws SerializeException {
        // Only the broadcast section is swapped. Auto mode is switched off here just as it is for
        // MSP and wireless changes.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(), getPlatformConfiguration().getMSPConfiguration(),
                broadcastConfiguration, getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration());

        return updateConfiguration(newConfiguration);
    }

    public synchronized boolean setOutputPowerConfiguration(OutputPower outputPowerSetting)
            throws SerializeException {
        // Keeps the current auto setting, so adjusting output power alone does not switch auto
        // mode off. Only the wireless section differs, and it is rebuilt from the current one with
        // the new power setting.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                getPlatformConfiguration().getAutoConfiguration(), new WirelessConfiguration(
                        getPlatformConfiguration().getWirelessConfiguration(), outputPowerSetting),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(), getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(), getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration());

        return updateConfiguration(newConfiguration);
    }

    public synchronized boolean setMaxOutputPowerConfiguration(OutputPower maxOutputPowerSetting)
            throws SerializeException {
        // The maximum power goes through the static factory createWithMaxOutputPower on the
        // current wireless section, not through a constructor. The auto setting is kept, as in the
        // other wireless tuning setters.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                getPlatformConfiguration().getAutoConfiguration(), WirelessConfiguration.createWithMaxOutputPower(
                        getPlatformConfiguration().getWirelessConfiguration(), maxOutputPowerSetting),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(), getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(), getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration());

        return updateConfiguration(newConfiguration);
    }

    public synchronized boolean setWindowSizeConfiguration(int windowSize) throws SerializeException {
        // Keeps the current auto setting and rebuilds only the wireless section from the current
        // one and windowSize. This method makes no range check on windowSize.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                getPlatformConfiguration().getAutoConfiguration(), new WirelessConfiguration(
                        getPlatformConfiguration().getWirelessConfiguration(), windowSize),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(), getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(), getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration());

        return updateConfiguration(newConfiguration);
    }

    public synchronized boolean setAccessPointConfiguration(
            AccessPointConfiguration incomingConfiguration) throws SerializeException {
        // Merges rather than replaces. From the incoming object it takes network, timesync, MSP,
        // broadcast and logging, and only the channel of its wireless section. Auto, SSL,
        // webservice, trust store and the rest of the wireless section stay as they are currently
        // configured. The incoming wireless section must not be null, since its channel is read
        // directly.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                getPlatformConfiguration().getAutoConfiguration(), new WirelessConfiguration(
                        getPlatformConfiguration().getWirelessConfiguration(), incomingConfiguration
                                .getWirelessConfiguration().getChannel()), incomingConfiguration.getNetworkConfiguration(),
                incomingConfiguration.getTimesyncConfiguration(), incomingConfiguration.getMSPConfiguration(),
                incomingConfiguration.getBroadcastConfiguration(), incomingConfiguration.getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration());

        return updateConfiguration(newConfiguration);
    }

    @Override
    public synchronized boolean setPlatformConfiguration(AccessPointConfiguration incomingConfiguration)
            throws SerializeException {
        // Whole-configuration writes from the generic manager API use the same merge, so this call
        // cannot change auto, SSL, webservice or trust store settings.
        return setAccessPointConfiguration(incomingConfiguration);
    }

    @Override
    public synchronized boolean setLoggingConfiguration(LoggingConfiguration loggingConfiguration)
            throws SerializeException {
        // A logging change also forces auto mode to DISABLED. Logging is not among the sections
        // compared in this class's getConfigurationChanges.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(), getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(), loggingConfiguration,
                getPlatformConfiguration().getSSLConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration());

        return updateConfiguration(newConfiguration);
    }

    public synchronized boolean setSSLConfiguration(SSLConfiguration sslConfiguration) throws SerializeException {
        // SSL is compared in getConfigurationChanges below, so a changed value is reported
        // together with AutoConfiguration whenever auto mode was not already DISABLED.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(), getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(), getPlatformConfiguration()
                        .getLoggingConfiguration(), sslConfiguration, getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration());

        return updateConfiguration(newConfiguration);
    }

    @Override
    public synchronized boolean setWebserviceConfiguration(WebserviceConfiguration webserviceConfiguration)
            throws SerializeException {
        // Only the webservice section is replaced. Like SSL and logging, it forces auto mode to
        // DISABLED.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(), getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(), getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(), webserviceConfiguration, getPlatformConfiguration()
                        .getTrustStoreConfiguration());

        return updateConfiguration(newConfiguration);
    }

    public synchronized SSLConfiguration getSSLConfiguration() {
        return platformConfiguration.getSSLConfiguration();
    }

    /**
     * Set time on the AP.
     */
    @Override
    public synchronized boolean setTimeConfiguration(DateTimeConfiguration newDateTimeConfiguration,
            TimeZoneConfiguration newTimeZoneConfiguration, TimesyncConfiguration newTimesyncConfiguration)
            throws SerializeException {
        // This method collects the changes itself instead of calling updateConfiguration. Time
        // zone and date-time are not sections of AccessPointConfiguration, so they reach the
        // backend only as task-argument strings in this map.
        Map<Class<?>, String> configurationChanges = new HashMap<Class<?>, String>();

        if (newTimeZoneConfiguration.hasChanged())
            configurationChanges.put(TimeZoneConfiguration.class, newTimeZoneConfiguration.getTaskArgument());
        // Date-time is sent only when it both holds a value and has changed; the time zone needs
        // only hasChanged.
        if (newDateTimeConfiguration.hasConfiguration() && newDateTimeConfiguration.hasChanged())
            configurationChanges.put(DateTimeConfiguration.class, newDateTimeConfiguration.getTaskArgumentString());

        // Only a timesync difference touches the stored configuration. The new timesync is stored
        // with auto forced to DISABLED, and AutoConfiguration joins the map only when the current
        // auto setting was not already DISABLED.
        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getTimesyncConfiguration(),
                newTimesyncConfiguration)) {
            configurationChanges.put(TimesyncConfiguration.class, null);
            if (configurationChangeManager.hasChanged(getPlatformConfiguration().getAutoConfiguration(),
                    AutoConfiguration.DISABLED))
                configurationChanges.put(AutoConfiguration.class, null);

            AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                    AutoConfiguration.DISABLED, getPlatformConfiguration().getWirelessConfiguration(),
                    getPlatformConfiguration().getNetworkConfiguration(), newTimesyncConfiguration,
                    getPlatformConfiguration().getMSPConfiguration(),
                    getPlatformConfiguration().getBroadcastConfiguration(),
                    getPlatformConfiguration().getLoggingConfiguration(),
                    getPlatformConfiguration().getSSLConfiguration(),
                    getPlatformConfiguration().getWebserviceConfiguration(), getPlatformConfiguration()
                            .getTrustStoreConfiguration());

            // Storage is written and the in-memory configuration replaced before the backend is
            // told. If applyConfigurationChanges throws, both already hold the new timesync.
            this.configurationStorage.saveConfiguration(newConfiguration);
            this.platformConfiguration = newConfiguration;
        }

        // Example: a changed time zone, a date-time without a value and an unchanged timesync give
        // a one-entry map, so the backend is called and true is returned while nothing is saved.
        // If nothing changed, the map is empty and false is returned without any backend call.
        if (configurationChanges.size() > 0) {
            backendControl.applyConfigurationChanges(configurationChanges);
            return true;
        }

        return false;
    }

    @Override
    public synchronized boolean setTrustStoreConfiguration(TrustStoreConfiguration trustStoreConfiguration)
            throws SerializeException {
        // The trust store is the last constructor argument. Like logging and webservice, it is not
        // compared in this class's getConfigurationChanges.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(), getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(), getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), trustStoreConfiguration);
        return updateConfiguration(newConfiguration);
    }

    /**
     * Returns false without building, storing or sending any configuration.
     */
    @Override
    public synchronized boolean setVPNConfiguration(ClientVPNConfiguration vpnConfiguration) throws SerializeException {
        // not supported on the AP
        return false;
    }

    @Override
    protected Map<Class<?>, String> getConfigurationChanges(AccessPointConfiguration newConfiguration)
            throws SerializeException {
        // Starts from the superclass map and adds one key for each section that
        // configurationChangeManager reports as differing, each mapped to null so no task argument
        // is carried. Example: setWirelessConfiguration changing the channel while auto was not
        // DISABLED adds both WirelessConfiguration and AutoConfiguration. Logging, timesync,
        // webservice and trust store are not compared here, and whatever the superclass map holds
        // for them is kept.
        Map<Class<?>, String> configurationChanges = super.getConfigurationChanges(newConfiguration);

        if (configurationChangeManager.hasChanged(platformConfiguration.getNetworkConfiguration(),
                newConfiguration.getNetworkConfiguration()))
            configurationChanges.put(NetworkConfiguration.class, null);

        // Because most setters force DISABLED, this check fires on the first manual edit after
        // auto mode was on, and stays quiet for later edits while auto remains DISABLED.
        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getAutoConfiguration(),
                newConfiguration.getAutoConfiguration()))
            configurationChanges.put(AutoConfiguration.class, null);

        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getWirelessConfiguration(),
                newConfiguration.getWirelessConfiguration()))
            configurationChanges.put(WirelessConfiguration.class, null);

        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getMSPConfiguration(),
                newConfiguration.getMSPConfiguration()))
            configurationChanges.put(MSPConfiguration.class, null);

        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getBroadcastConfiguration(),
                newConfiguration.getBroadcastConfiguration()))
            configurationChanges.put(BroadcastConfiguration.class, null);

        if (configurationChangeManager.hasChanged(platformConfiguration.getSSLConfiguration(),
                newConfiguration.getSSLConfiguration()))
            configurationChanges.put(SSLConfiguration.class, null);

        return configurationChanges;
    }

}
