/*
 * Keeps an access point's combined configuration and lets callers replace one part of it at a
 * time. Each setter, under the instance lock, reads the current AccessPointConfiguration and
 * builds a new one from the other current parts plus the new part. It then passes that object to
 * the inherited updateConfiguration, and the getConfigurationChanges override reports which parts
 * differ. Most setters also force auto configuration to DISABLED, while the output power, max
 * output power, window size, thin AP, protection level and whole-configuration setters keep the
 * current auto mode. setTimeConfiguration saves and applies its own changes instead of calling
 * updateConfiguration.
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
import at.draverel.esl.admin.platform.config.accesspoint.ProtectionLevelConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.ThinAPConfiguration;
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
 * Every public getter and setter here is synchronized on this instance, so a setter's reads of the
 * current parts and its replacement cannot interleave with another setter's. The constructor,
 * getConfigurationChanges and initSoftwareUpdateAsync are not synchronized.
 */
public class AccessPointConfigurationManager extends ConfigurationManager<AccessPointConfiguration> {
    static ESLLogger logger = ESLLogger.getLogger(AccessPointConfigurationManager.class);

    /**
     * Nothing runs after super, so both declared exceptions can only come from the base class
     * constructor.
     */
    public AccessPointConfigurationManager(BackendControl backendControl, ConfigurationStorage<AccessPointConfiguration> configurationStorage)
            throws InitializationException, SerializeException {
        super(backendControl, configurationStorage);

    }

    /**
     * Returns the auto configuration part of the configuration currently held.
     */
    public synchronized AutoConfiguration getAutoConfiguration() {
        return getPlatformConfiguration().getAutoConfiguration();
    }

    /**
     * The only setter whose auto mode comes from the caller; every other part is copied unchanged
     * from the current configuration.
     */
    public synchronized boolean setAutoConfiguration(AutoConfiguration autoConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(autoConfiguration,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(),
                getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration(),
                getPlatformConfiguration().getThinAPConfiguration(),
                getPlatformConfiguration().getProtectionLevelConfiguration());
        // The returned boolean is whatever the inherited updateConfiguration reports; each setter
        // below that ends with this call returns its result the same way.
        return updateConfiguration(newConfiguration);
    }

    public synchronized WirelessConfiguration getWirelessConfiguration() {
        return getPlatformConfiguration().getWirelessConfiguration();
    }

    /**
     * Only the channel is taken from the argument. The new WirelessConfiguration is built from the
     * current one, so its other wireless settings, such as output power or window size, are kept
     * rather than replaced by the caller's values.
     */
    public synchronized boolean setWirelessConfiguration(WirelessConfiguration wirelessConfiguration) throws SerializeException {
        // Forcing DISABLED here means a manual channel change always switches auto configuration
        // off, even if it was on before.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                new WirelessConfiguration(getPlatformConfiguration().getWirelessConfiguration(), wirelessConfiguration.getChannel()),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(),
                getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration(),
                getPlatformConfiguration().getThinAPConfiguration(),
                getPlatformConfiguration().getProtectionLevelConfiguration());
        return updateConfiguration(newConfiguration);
    }

    public synchronized NetworkConfiguration getNetworkConfiguration() {
        return getPlatformConfiguration().getNetworkConfiguration();
    }

    /**
     * The parameter is declared as the abstract base type, but this manager only stores
     * NetworkConfiguration.
     */
    @Override
    public synchronized boolean setNetworkConfiguration(AbstractNetworkConfiguration networkConfiguration) throws SerializeException {
        // The cast runs while the arguments are evaluated, before updateConfiguration. Passing
        // another AbstractNetworkConfiguration subtype throws ClassCastException and leaves the
        // stored configuration untouched.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                (NetworkConfiguration)networkConfiguration,
                getPlatformConfiguration().getTimesyncConfiguration(),
                getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration(),
                getPlatformConfiguration().getThinAPConfiguration(),
                getPlatformConfiguration().getProtectionLevelConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Unlike setTimeConfiguration, this path goes through updateConfiguration and forces auto
     * configuration to DISABLED without sending any time zone or date/time change.
     */
    @Override
    public synchronized boolean setTimesyncConfiguration(TimesyncConfiguration timesyncConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                timesyncConfiguration,
                getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration(),
                getPlatformConfiguration().getThinAPConfiguration(),
                getPlatformConfiguration().getProtectionLevelConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Returns the MSP part of the current configuration.
     */
    public synchronized MSPConfiguration getMspConfiguration() {
        return getPlatformConfiguration().getMSPConfiguration();
    }

    /**
     * Replaces only the MSP part and, like most setters here, forces auto configuration to
     * DISABLED.
     */
    public synchronized boolean setMspConfiguration(MSPConfiguration mspConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(),
                mspConfiguration,
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration(),
                getPlatformConfiguration().getThinAPConfiguration(),
                getPlatformConfiguration().getProtectionLevelConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Returns the broadcast part of the current configuration.
     */
    public synchronized BroadcastConfiguration getBroadcastConfiguration() {
        return getPlatformConfiguration().getBroadcastConfiguration();
    }

    /**
     * Replaces only the broadcast part and forces auto configuration to DISABLED.
     */
    public synchronized boolean setBroadcastConfiguration(BroadcastConfiguration broadcastConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(),
                getPlatformConfiguration().getMSPConfiguration(),
                broadcastConfiguration,
                getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration(),
                getPlatformConfiguration().getThinAPConfiguration(),
                getPlatformConfiguration().getProtectionLevelConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Keeps the current auto mode, unlike the channel setter. The wireless part is rebuilt from
     * the current one with only the output power replaced.
     */
    public synchronized boolean setOutputPowerConfiguration(OutputPower outputPowerSetting) throws SerializeException {

        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                getPlatformConfiguration().getAutoConfiguration(),
                new WirelessConfiguration(getPlatformConfiguration().getWirelessConfiguration(), outputPowerSetting),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(),
                getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration(),
                getPlatformConfiguration().getThinAPConfiguration(),
                getPlatformConfiguration().getProtectionLevelConfiguration());

        return updateConfiguration(newConfiguration);
    }

    /**
     * Uses the static factory instead of a constructor: the (WirelessConfiguration, OutputPower)
     * constructor signature is already taken by the one that sets output power in
     * setOutputPowerConfiguration. Java cannot overload a second constructor on the same parameter
     * types.
     */
    public synchronized boolean setMaxOutputPowerConfiguration(OutputPower maxOutputPowerSetting) throws SerializeException {

        // Auto mode is copied, so changing the power limit does not switch auto configuration off.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                getPlatformConfiguration().getAutoConfiguration(),
                WirelessConfiguration.createWithMaxOutputPower(getPlatformConfiguration().getWirelessConfiguration(), maxOutputPowerSetting),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(),
                getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration(),
                getPlatformConfiguration().getThinAPConfiguration(),
                getPlatformConfiguration().getProtectionLevelConfiguration());

        return updateConfiguration(newConfiguration);
    }

    /**
     * The int is passed to a WirelessConfiguration constructor that combines the current wireless
     * part with this window size; the auto mode is kept.
     */
    public synchronized boolean setWindowSizeConfiguration(int windowSize) throws SerializeException {

        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                getPlatformConfiguration().getAutoConfiguration(),
                new WirelessConfiguration(getPlatformConfiguration().getWirelessConfiguration(), windowSize),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(),
                getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration(),
                getPlatformConfiguration().getThinAPConfiguration(),
                getPlatformConfiguration().getProtectionLevelConfiguration());

        return updateConfiguration(newConfiguration);
    }

    /**
     * Merges rather than replaces. From the incoming object only the wireless channel plus the
     * network, timesync, MSP, broadcast and logging parts are used. Auto mode, the remaining
     * wireless settings, SSL, webservice, trust store, thin AP and protection level stay as
     * currently held.
     */
    public synchronized boolean setAccessPointConfiguration(AccessPointConfiguration incomingConfiguration) throws SerializeException {
        // Example: if the current wireless part has some output power P and the incoming one has
        // channel 5 and power Q, the result has channel 5 with power P. Q is ignored.
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(getPlatformConfiguration().getAutoConfiguration(),
                new WirelessConfiguration(getPlatformConfiguration().getWirelessConfiguration(),
                        incomingConfiguration.getWirelessConfiguration().getChannel()),
                incomingConfiguration.getNetworkConfiguration(),
                incomingConfiguration.getTimesyncConfiguration(),
                incomingConfiguration.getMSPConfiguration(),
                incomingConfiguration.getBroadcastConfiguration(),
                incomingConfiguration.getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration(),
                getPlatformConfiguration().getThinAPConfiguration(),
                getPlatformConfiguration().getProtectionLevelConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Routes base-class callers through the same merge rules as setAccessPointConfiguration.
     * Because synchronized is reentrant, the nested call on the same lock does not block.
     */
    @Override
    public synchronized boolean setPlatformConfiguration(AccessPointConfiguration incomingConfiguration) throws SerializeException {
        return setAccessPointConfiguration(incomingConfiguration);
    }

    /**
     * Replaces only the logging part and forces auto configuration to DISABLED.
     */
    @Override
    public synchronized boolean setLoggingConfiguration(LoggingConfiguration loggingConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(),
                getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                loggingConfiguration,
                getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration(),
                getPlatformConfiguration().getThinAPConfiguration(),
                getPlatformConfiguration().getProtectionLevelConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Replaces only the SSL part and forces auto configuration to DISABLED.
     * setAccessPointConfiguration never changes this part, so this is the path for it.
     */
    public synchronized boolean setSSLConfiguration(SSLConfiguration sslConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(),
                getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(),
                sslConfiguration,
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration(),
                getPlatformConfiguration().getThinAPConfiguration(),
                getPlatformConfiguration().getProtectionLevelConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Keeps the current auto mode while replacing the thin AP part.
     */
    public synchronized boolean setThinAPConfiguration(ThinAPConfiguration thinAPConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(
                getPlatformConfiguration().getAutoConfiguration(),
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(),
                getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration(),
                thinAPConfiguration,
                getPlatformConfiguration().getProtectionLevelConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Replaces only the webservice part and forces auto configuration to DISABLED.
     */
    @Override
    public synchronized boolean setWebserviceConfiguration(WebserviceConfiguration webserviceConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(),
                getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(),
                webserviceConfiguration,
                getPlatformConfiguration().getTrustStoreConfiguration(),
                getPlatformConfiguration().getThinAPConfiguration(),
                getPlatformConfiguration().getProtectionLevelConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Returns the SSL part of the current configuration, read from the inherited field.
     */
    public synchronized SSLConfiguration getSSLConfiguration() {
        return platformConfiguration.getSSLConfiguration();
    }

    /**
     * Handles time zone, date/time and timesync together and builds its own change map instead of
     * using updateConfiguration. Only a timesync change is written to storage. Time zone and
     * date/time changes are passed on to the backend only and are not kept in the access point
     * configuration.
     */
    @Override
    public synchronized boolean setTimeConfiguration(DateTimeConfiguration newDateTimeConfiguration,
                                                     TimeZoneConfiguration newTimeZoneConfiguration,
                                                     TimesyncConfiguration newTimesyncConfiguration)
                                                                                    throws SerializeException {

        // Each key is the class of a part that changed. The value is that part's task argument
        // string, or null when the backend needs no argument for it.
        Map<Class<?>, String> configurationChanges = new HashMap<>();

        // The time zone part decides for itself whether it changed; its task argument is what the
        // backend receives.
        if (newTimeZoneConfiguration.hasChanged()) {
            configurationChanges.put(TimeZoneConfiguration.class, newTimeZoneConfiguration.getTaskArgument());
        }

        // Both checks must hold: a date/time object with no configuration is skipped even if
        // hasChanged is true.
        if (newDateTimeConfiguration.hasConfiguration() && newDateTimeConfiguration.hasChanged()) {
            configurationChanges.put(DateTimeConfiguration.class, newDateTimeConfiguration.getTaskArgumentString());
        }

        // The timesync comparison uses the inherited change manager against the stored value, not
        // a flag on the new object as above.
        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getTimesyncConfiguration(), newTimesyncConfiguration)) {
            configurationChanges.put(TimesyncConfiguration.class, null);
            // Example: if auto mode is currently anything other than DISABLED, both
            // TimesyncConfiguration and AutoConfiguration keys are added; if it is already
            // DISABLED, only the timesync key is.
            if (configurationChangeManager.hasChanged(getPlatformConfiguration().getAutoConfiguration(), AutoConfiguration.DISABLED))
                configurationChanges.put(AutoConfiguration.class, null);
            AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                    getPlatformConfiguration().getWirelessConfiguration(),
                    getPlatformConfiguration().getNetworkConfiguration(),
                    newTimesyncConfiguration,
                    getPlatformConfiguration().getMSPConfiguration(),
                    getPlatformConfiguration().getBroadcastConfiguration(),
                    getPlatformConfiguration().getLoggingConfiguration(),
                    getPlatformConfiguration().getSSLConfiguration(),
                    getPlatformConfiguration().getWebserviceConfiguration(),
                    getPlatformConfiguration().getTrustStoreConfiguration(),
                    getPlatformConfiguration().getThinAPConfiguration(),
                    getPlatformConfiguration().getProtectionLevelConfiguration());
            // Saving comes before the field assignment. If saveConfiguration throws
            // SerializeException, the in-memory configuration stays as before, the method exits,
            // and the backend is never told about any change in the map.
            configurationStorage.saveConfiguration(newConfiguration);
            platformConfiguration = newConfiguration;
        }

        // Example: only the time zone changed, so the map holds one entry, the backend is called
        // and true is returned. If nothing changed, the map is empty, the backend is not called
        // and false is returned.
        if (configurationChanges.size() > 0) {
            // apply changes
            backendControl.applyConfigurationChanges(configurationChanges);
            return true;
        }

        return false;
    }

    /**
     * Replaces only the trust store part and forces auto configuration to DISABLED.
     */
    @Override
    public synchronized boolean setTrustStoreConfiguration(TrustStoreConfiguration trustStoreConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(AutoConfiguration.DISABLED,
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(),
                getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                trustStoreConfiguration,
                getPlatformConfiguration().getThinAPConfiguration(),
                getPlatformConfiguration().getProtectionLevelConfiguration());
        return updateConfiguration(newConfiguration);
    }

    /**
     * Always returns false without reading the argument or touching any state; this manager's
     * configuration has no VPN part.
     */
    @Override
    public synchronized boolean setVPNConfiguration(ClientVPNConfiguration vpnConfiguration) throws SerializeException {
        return false;
    }

    /**
     * Keeps the current auto mode while replacing the protection level part.
     */
    public synchronized boolean setProtectionLevelConfiguration(ProtectionLevelConfiguration protectionLevelConfiguration) throws SerializeException {
        AccessPointConfiguration newConfiguration = new AccessPointConfiguration(getPlatformConfiguration().getAutoConfiguration(),
                getPlatformConfiguration().getWirelessConfiguration(),
                getPlatformConfiguration().getNetworkConfiguration(),
                getPlatformConfiguration().getTimesyncConfiguration(),
                getPlatformConfiguration().getMSPConfiguration(),
                getPlatformConfiguration().getBroadcastConfiguration(),
                getPlatformConfiguration().getLoggingConfiguration(),
                getPlatformConfiguration().getSSLConfiguration(),
                getPlatformConfiguration().getWebserviceConfiguration(),
                getPlatformConfiguration().getTrustStoreConfiguration(),
                getPlatformConfiguration().getThinAPConfiguration(),
                protectionLevelConfiguration);
        return updateConfiguration(newConfiguration);
    }

    /**
     * Returns the protection level part, read from the inherited field.
     */
    public synchronized ProtectionLevelConfiguration getProtectionLevelConfiguration() {
        return platformConfiguration.getProtectionLevelConfiguration();
    }

    /**
     * Returns the thin AP part, read from the inherited field.
     */
    public synchronized ThinAPConfiguration getThinAPConfiguration() {
        return platformConfiguration.getThinAPConfiguration();
    }

    /**
     * Adds keys for eight access-point-specific parts on top of the map the base class builds.
     * Each part is compared between the configuration now held and the proposed one, and a changed
     * part gets its class as key with a null value. A key already put by the base class is simply
     * overwritten.
     */
    @Override
    protected Map<Class<?>,String> getConfigurationChanges(AccessPointConfiguration newConfiguration) throws SerializeException {

        // The base map comes first so these additions extend it rather than replace it.
        Map<Class<?>,String> configurationChanges = super.getConfigurationChanges(newConfiguration);

        // A network change reported here is what lets the backend act on a new network setup after
        // setNetworkConfiguration.
        if (configurationChangeManager.hasChanged(platformConfiguration.getNetworkConfiguration(), newConfiguration.getNetworkConfiguration()))
            configurationChanges.put(NetworkConfiguration.class, null);

        // Example: current auto mode is not DISABLED and setLoggingConfiguration is called. The
        // proposed configuration carries DISABLED, so AutoConfiguration is reported next to
        // whatever the base class reports for logging.
        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getAutoConfiguration(), newConfiguration.getAutoConfiguration()))
            configurationChanges.put(AutoConfiguration.class, null);

        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getThinAPConfiguration(), newConfiguration.getThinAPConfiguration()))
            configurationChanges.put(ThinAPConfiguration.class, null);

        // Any difference in the wireless part counts, whether channel, output power, max output
        // power or window size, so all those setters lead to the same WirelessConfiguration key.
        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getWirelessConfiguration(), newConfiguration.getWirelessConfiguration()))
            configurationChanges.put(WirelessConfiguration.class, null);

        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getMSPConfiguration(), newConfiguration.getMSPConfiguration()))
            configurationChanges.put(MSPConfiguration.class, null);

        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getBroadcastConfiguration(), newConfiguration.getBroadcastConfiguration()))
            configurationChanges.put(BroadcastConfiguration.class, null);

        if (configurationChangeManager.hasChanged(platformConfiguration.getSSLConfiguration(), newConfiguration.getSSLConfiguration()))
            configurationChanges.put(SSLConfiguration.class, null);

        if (configurationChangeManager.hasChanged(getPlatformConfiguration().getProtectionLevelConfiguration(), newConfiguration.getProtectionLevelConfiguration()))
            configurationChanges.put(ProtectionLevelConfiguration.class, null);

        // Returns the combined map; an empty map means none of the compared parts differ.
        return configurationChanges;
    }

    /**
     * Not synchronized and does not touch the stored configuration. It hands the package file name
     * to the backend and returns the long the backend gives back; any exception from the backend
     * propagates to the caller.
     */
    public long initSoftwareUpdateAsync(String updatePackageFilename) throws Exception {
        return backendControl.initSoftwareUpdateAsync(updatePackageFilename);
    }
}
