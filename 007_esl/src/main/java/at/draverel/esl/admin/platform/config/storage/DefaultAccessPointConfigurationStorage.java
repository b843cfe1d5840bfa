/*
 * Persists an access point configuration as flat key/value entries through the inherited save and
 * load calls and rebuilds it from them. saveConfiguration writes each section under its own keys
 * and then sets the config.initialized flag. loadConfiguration first waits for initialization,
 * then reads the sections back in the same order and assembles a new AccessPointConfiguration. RF
 * power levels are stored as enum names and parsed back with fallbacks, while most other values
 * are stored as plain booleans, integers and strings.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.SSLConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.core.OutputPower;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

public class DefaultAccessPointConfigurationStorage extends DefaultConfigurationStorage<AccessPointConfiguration> {

    static ESLLogger logger = ESLLogger.getLogger(DefaultConfigurationStorage.class);

    /**
     * Property keys for the sections stored directly here; the network, timesync, logging,
     * webservice and trust store sections use inherited save and load helpers.
     */
    private static final String AUTOCONFIG_ENABLED = "autoconfig.enabled";
    private static final String WIRELESS_CHANNEL = "wireless.channel";
    private static final String WIRELESS_MAX_RF_POWER = "wireless.max.power";
    private static final String WIRELESS_RF_POWER = "wireless.power";
    private static final String WIRELESS_WINDOW_SIZE = "wireless.windowsize";

    private static final String MSP_ENABLED = "msp.enabled";
    private static final String MSP_HOST = "msp.host";
    private static final String MSP_PORT = "msp.port";
    private static final String MSP_USERNAME = "msp.username";
    private static final String MSP_PASSWORD = "msp.password";
    private static final String MSP_PATH = "msp.path";
    private static final String MSP_INTERVAL = "msp.interval";

    private static final String BROADCAST_ENABLED = "broadcast.enabled";
    private static final String BROADCAST_INTERVAL = "broadcast.interval";
    private static final String BROADCAST_PORT = "broadcast.port";

    public DefaultAccessPointConfigurationStorage(PlatformStorage storage) throws SerializeException {
        super(storage);
    }

    @Override
    public void saveConfiguration(final AccessPointConfiguration newConfiguration) throws SerializeException {
        saveAutoConfiguration(newConfiguration.getAutoConfiguration());
        saveWirelessConfiguration(newConfiguration.getWirelessConfiguration());
        saveNetworkConfiguration(newConfiguration.getNetworkConfiguration());
        saveTimesyncConfiguration(newConfiguration.getTimesyncConfiguration());
        saveMSPConfiguration(newConfiguration.getMSPConfiguration());
        saveBroadcastConfiguration(newConfiguration.getBroadcastConfiguration());
        saveLoggingConfiguration(newConfiguration.getLoggingConfiguration());
        saveSSLConfiguration(newConfiguration.getSSLConfiguration());
        saveWebserviceConfiguration(newConfiguration.getWebserviceConfiguration());
        saveTrustStoreConfiguration(newConfiguration.getTrustStoreConfiguration());
        // Written last, so the flag is set only after every section was saved without an
        // exception.
        save("config.initialized", true);
    }

    private void saveAutoConfiguration(AutoConfiguration autoConfiguration) throws SerializeException {
        save(AUTOCONFIG_ENABLED, autoConfiguration.isEnabled());
    }

    /**
     * Protected, like loadSSLConfiguration, so a subclass can replace the SSL handling; both
     * methods must use the same key.
     */
    protected void saveSSLConfiguration(SSLConfiguration sslConfiguration) throws SerializeException {
        save("ssl.clientcert", sslConfiguration.isVerifyClientCertificates());
    }


    private void saveWirelessConfiguration(WirelessConfiguration wirelessConfiguration) throws SerializeException {
        save(WIRELESS_CHANNEL, wirelessConfiguration.getChannel());
        // Power levels are stored by enum constant name and turned back into OutputPower values
        // with valueOf in loadWirelessConfiguration; renaming a constant makes stored values fall
        // back to the defaults.
        save(WIRELESS_MAX_RF_POWER, wirelessConfiguration.getMaxRadioOutputPowerLevel().name());
        save(WIRELESS_RF_POWER, wirelessConfiguration.getRadioOutputPowerLevel().name());
        save(WIRELESS_WINDOW_SIZE, wirelessConfiguration.getWindowSize());
    }

    private void saveMSPConfiguration(MSPConfiguration mspConfiguration) throws SerializeException {
        save(MSP_ENABLED, mspConfiguration.isEnabled());
        save(MSP_HOST, mspConfiguration.getHost());
        save(MSP_PORT, mspConfiguration.getPort());
        save(MSP_USERNAME, mspConfiguration.getUsername());
        save(MSP_PASSWORD, mspConfiguration.getPassword());
        save(MSP_PATH, mspConfiguration.getPath());
        save(MSP_INTERVAL, mspConfiguration.getUploadInterval());
    }

    private void saveBroadcastConfiguration(BroadcastConfiguration broadcastConfiguration) throws SerializeException {
        save(BROADCAST_ENABLED, broadcastConfiguration.isBroadcastEnabled());
        save(BROADCAST_INTERVAL, broadcastConfiguration.getTimeIntervalInMinutes());
        save(BROADCAST_PORT, broadcastConfiguration.getBroadcastPort());
    }

    @Override
    public AccessPointConfiguration loadConfiguration() throws SerializeException {
        // Blocks in the inherited waitForInitialization before any key is read.
        waitForInitialization();

        AutoConfiguration autoConfiguration = loadAutoConfiguration();
        WirelessConfiguration wirelessConfiguration = loadWirelessConfiguration();
        NetworkConfiguration networkConfiguration = loadNetworkConfiguration();
        TimesyncConfiguration timesyncConfiguration = loadTimesyncConfiguration();
        MSPConfiguration mspConfiguration = loadMSPConfiguration();
        BroadcastConfiguration broadcastConfiguration = loadBroadcastConfiguration();
        LoggingConfiguration loggingConfiguration = loadLoggingConfiguration();
        SSLConfiguration sslConfiguration = loadSSLConfiguration();
        WebserviceConfiguration webserviceConfiguration = loadWebserviceConfiguration();
        TrustStoreConfiguration trustStoreConfiguration = loadTrustStoreConfiguration();
        return new AccessPointConfiguration(autoConfiguration, wirelessConfiguration, networkConfiguration,
                timesyncConfiguration, mspConfiguration, broadcastConfiguration, loggingConfiguration, sslConfiguration,
                webserviceConfiguration, trustStoreConfiguration);
    }

    private AutoConfiguration loadAutoConfiguration() throws SerializeException {
        // The loaded Boolean is unboxed, so a missing value throws NullPointerException here
        // instead of taking a default; the MSP and broadcast loaders unbox their booleans and
        // integers the same way.
        final boolean enabled = load(AUTOCONFIG_ENABLED, Boolean.class);
        return new AutoConfiguration(enabled);
    }

    protected SSLConfiguration loadSSLConfiguration() throws SerializeException {
        Boolean clientCertificates = load("ssl.clientcert", Boolean.class);
        // Unlike the auto-configuration flag, a missing client certificate flag is read as false.
        return new SSLConfiguration(clientCertificates != null ? clientCertificates : false);
    }

    private WirelessConfiguration loadWirelessConfiguration() throws SerializeException {
        // No fallback is applied to the channel, unlike the power levels and window size.
        WirelessChannel channel = load(WIRELESS_CHANNEL, WirelessChannel.class);

        String rfPowerString = load(WIRELESS_RF_POWER, String.class);
        // A null or empty stored name keeps DEFAULT_POWER. A name that is not an OutputPower
        // constant makes valueOf throw IllegalArgumentException, which is logged as a warning and
        // also keeps the default.
        OutputPower rfPowerSetting = OutputPower.DEFAULT_POWER;
        try {
            if (rfPowerString != null && !rfPowerString.isEmpty()) {
                rfPowerSetting = OutputPower.valueOf(rfPowerString);
            }
        } catch (IllegalArgumentException exc) {
            logger.warn("Invalid RF power setting %s: %s", rfPowerString, exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }

        String maxRfPowerString = load(WIRELESS_MAX_RF_POWER, String.class);
        // Same parsing as the current power level, with DEFAULT_MAX_POWER as the fallback.
        OutputPower maxRfPowerSetting = OutputPower.DEFAULT_MAX_POWER;
        try {
            if (maxRfPowerString != null && !maxRfPowerString.isEmpty()) {
                maxRfPowerSetting = OutputPower.valueOf(maxRfPowerString);
            }
        } catch (IllegalArgumentException exc) {
            logger.warn("Invalid max RF power setting %s: %s", maxRfPowerString, exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }

        Integer windowSize = load(WIRELESS_WINDOW_SIZE, Integer.class);
        // A missing or negative window size becomes 14; zero is kept as stored.
        if (windowSize == null || windowSize < 0) {
            windowSize = 14;
        }

        // The constructor takes the maximum level before the current one.
        return new WirelessConfiguration(channel, maxRfPowerSetting, rfPowerSetting, windowSize);
    }

    private MSPConfiguration loadMSPConfiguration() throws SerializeException {
        boolean enabled = load(MSP_ENABLED, Boolean.class);
        String host = load(MSP_HOST, String.class);
        int port = load(MSP_PORT, Integer.class);
        String username = load(MSP_USERNAME, String.class);
        String password = load(MSP_PASSWORD, String.class);
        String path = load(MSP_PATH, String.class);
        int uploadIntervalInMinutes = load(MSP_INTERVAL, Integer.class);
        // MSPConfiguration takes the enabled flag last, after the upload interval, although it is
        // saved and loaded first.
        return new MSPConfiguration(host, port, username, password, path, uploadIntervalInMinutes, enabled);
    }

    private BroadcastConfiguration loadBroadcastConfiguration() throws SerializeException {
        // All three broadcast values are required; the interval is in minutes, as written from
        // getTimeIntervalInMinutes.
        boolean enabled = load(BROADCAST_ENABLED, Boolean.class);
        int intervalInMinutes = load(BROADCAST_INTERVAL, Integer.class);
        int port = load(BROADCAST_PORT, Integer.class);
        return new BroadcastConfiguration(enabled, intervalInMinutes, port);
    }

    @Override
    public AccessPointConfiguration newDefaultConfiguration(AccessPointConfiguration oldConfiguration, SystemAttributes systemAttributes) throws SerializeException {
        // Delegates to the AccessPointConfiguration factory, which takes the system attributes
        // first and the old configuration second, the reverse of this method's parameter order.
        return AccessPointConfiguration.newDefaultConfiguration(systemAttributes, oldConfiguration);
    }
}
