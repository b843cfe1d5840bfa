/*
 * Maps an access point configuration to flat storage keys and back. saveConfiguration hands each
 * part to a writer that stores its fields under fixed keys through the inherited save, then sets
 * config.initialized. loadConfiguration first waits for initialization, reads each part back with
 * the matching load, and builds a new AccessPointConfiguration from the results. Several readers
 * replace missing or invalid values with defaults, while the MSP and broadcast readers expect
 * every key to hold a value. The network, timesync, logging, webservice and trust store parts go
 * through inherited helpers in the same sequence on both paths.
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
import at.draverel.esl.admin.platform.config.accesspoint.ProtectionLevel;
import at.draverel.esl.admin.platform.config.accesspoint.ProtectionLevelConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.ThinAPConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.core.OutputPower;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

/**
 * Loads and stores the access point configuration through the underlying {@link PlatformStorage} instance.
 * The single configuration parts ({@link AutoConfiguration}, {@link WirelessConfiguration} etc) are restored
 * and the {@link AccessPointConfiguration} is constructed from this parts.
 */
public class DefaultAccessPointConfigurationStorage extends DefaultConfigurationStorage<AccessPointConfiguration>
{
    /**
     * Used only by the wireless reader, to report stored power names that cannot be parsed.
     */
    static ESLLogger logger = ESLLogger.getLogger(DefaultAccessPointConfigurationStorage.class);


    /**
     * Save and load share these key constants, so changing a value here leaves anything stored
     * under the old key unread.
     */
    private static final String AUTOCONFIG_ENABLED          = "autoconfig.enabled";
    private static final String THINAPMODE_ENABLED          = "thinapmode.enabled";
    private static final String THINAP_PORT                 = "thinap.port";
    private static final String OUTBOUNDMODE_ENABLED        = "outboundmode.enabled";
    private static final String APC_ADDRESS                 = "apc.address";
    private static final String APC_PORT                    = "apc.port";
    private static final String THINAP_TLS                  = "thinap.tls.enabled";
    private static final String THINAP_TLS_STRICT_VERIFICATION = "thinap.tls.strict.enabled";
    private static final String WIRELESS_CHANNEL            = "wireless.channel";
    private static final String WIRELESS_MAX_RF_POWER       = "wireless.max.power";
    private static final String WIRELESS_RF_POWER           = "wireless.power";
    private static final String WIRELESS_WINDOW_SIZE        = "wireless.windowsize";
    private static final String MSP_ENABLED                 = "msp.enabled";
    private static final String MSP_HOST                    = "msp.host";
    private static final String MSP_PORT                    = "msp.port";
    private static final String MSP_USERNAME                = "msp.username";
    private static final String MSP_PASSWORD                = "msp.password";
    private static final String MSP_PATH                    = "msp.path";
    private static final String MSP_INTERVAL                = "msp.interval";
    private static final String BROADCAST_ENABLED           = "broadcast.enabled";
    private static final String BROADCAST_INTERVAL          = "broadcast.interval";
    private static final String BROADCAST_PORT              = "broadcast.port";
    private static final String PROTECTION_LEVEL            = "protection.level";



    public DefaultAccessPointConfigurationStorage(PlatformStorage storage) throws SerializeException
    {
        super(storage);
    }


    @Override
    public void saveConfiguration(AccessPointConfiguration newConfiguration) throws SerializeException
    {
        // Parts are written one key at a time, so if a save throws, the parts after it keep
        // whatever values were stored before.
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
        saveThinAPConfiguration(newConfiguration.getThinAPConfiguration());
        saveProtectionLevelConfiguration(newConfiguration.getProtectionLevelConfiguration());
        // Written last, so the flag is set only in a call where every part before it was stored
        // without an exception.
        save("config.initialized", true);
    }


    private void saveAutoConfiguration(AutoConfiguration autoConfiguration) throws SerializeException
    {
        save(AUTOCONFIG_ENABLED, autoConfiguration.isEnabled());
    }

    protected void saveSSLConfiguration(SSLConfiguration sslConfiguration) throws SerializeException {
        save("ssl.clientcert", sslConfiguration.isVerifyClientCertificates());
    }

    private void saveWirelessConfiguration(WirelessConfiguration wirelessConfiguration) throws SerializeException
    {
        save(WIRELESS_CHANNEL, wirelessConfiguration.getChannel());
        // Power levels are stored by enum name, and the wireless reader parses them back with
        // valueOf; a stored name that is no longer an OutputPower constant loads as the default
        // instead.
        save(WIRELESS_MAX_RF_POWER, wirelessConfiguration.getMaxRadioOutputPowerLevel().name());
        save(WIRELESS_RF_POWER, wirelessConfiguration.getRadioOutputPowerLevel().name());
        save(WIRELESS_WINDOW_SIZE, wirelessConfiguration.getWindowSize());
    }

    private void saveMSPConfiguration(MSPConfiguration mspConfiguration) throws SerializeException
    {
        save(MSP_ENABLED, mspConfiguration.isEnabled());
        save(MSP_HOST, mspConfiguration.getHost());
        save(MSP_PORT, mspConfiguration.getPort());
        save(MSP_USERNAME, mspConfiguration.getUsername());
        save(MSP_PASSWORD, mspConfiguration.getPassword());
        save(MSP_PATH, mspConfiguration.getPath());
        save(MSP_INTERVAL, mspConfiguration.getUploadInterval());
    }

    private void saveBroadcastConfiguration(BroadcastConfiguration broadcastConfiguration) throws SerializeException
    {
        save(BROADCAST_ENABLED, broadcastConfiguration.isBroadcastEnabled());
        save(BROADCAST_INTERVAL, broadcastConfiguration.getTimeIntervalInMinutes());
        save(BROADCAST_PORT, broadcastConfiguration.getBroadcastPort());
    }

    private void saveThinAPConfiguration(ThinAPConfiguration configuration) throws SerializeException
    {
        save(THINAPMODE_ENABLED, configuration.isModeEnabled());
        save(THINAP_PORT, configuration.getPort());
        save(OUTBOUNDMODE_ENABLED, configuration.isOutboundModeEnabled());
        save(APC_ADDRESS, configuration.getApcAddress());
        save(APC_PORT, configuration.getApcPort());
        save(THINAP_TLS, configuration.isTLSEnabled());
        save(THINAP_TLS_STRICT_VERIFICATION, configuration.isTLSStrictVerficationEnabled());
    }

    private void saveProtectionLevelConfiguration(ProtectionLevelConfiguration protectionLevelConfiguration) throws SerializeException {
        save(PROTECTION_LEVEL, protectionLevelConfiguration.getProtectionLevel());
    }

    @Override
    public AccessPointConfiguration loadConfiguration() throws SerializeException
    {
        // Called before any read, so no part is loaded until the inherited wait has returned.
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
        ThinAPConfiguration thinAPConfiguration = loadThinAPConfiguration();
        ProtectionLevelConfiguration protectionLevelConfiguration = loadProtectionLevelConfiguration();

        return new AccessPointConfiguration(autoConfiguration, wirelessConfiguration, networkConfiguration,
                                            timesyncConfiguration, mspConfiguration, broadcastConfiguration,
                                            loggingConfiguration, sslConfiguration, webserviceConfiguration,
                                            trustStoreConfiguration, thinAPConfiguration,protectionLevelConfiguration);
    }

    private AutoConfiguration loadAutoConfiguration() throws SerializeException
    {
        Boolean autoConfigEnabled = load(AUTOCONFIG_ENABLED, Boolean.class);
        // Only a stored true enables auto configuration; a missing key and a stored false both
        // give DISABLED.
        return ((autoConfigEnabled != null) && (autoConfigEnabled)) ? AutoConfiguration.ENABLED : AutoConfiguration.DISABLED;
    }

    protected SSLConfiguration loadSSLConfiguration() throws SerializeException {
        Boolean clientCertificates = load("ssl.clientcert", Boolean.class);
        // A missing key loads as false, so client certificates are not verified.
        return new SSLConfiguration((clientCertificates != null) ? clientCertificates : false);
    }

    private WirelessConfiguration loadWirelessConfiguration() throws SerializeException
    {
        // No default is applied here for the channel; whatever load returns goes straight into the
        // WirelessConfiguration.
        WirelessChannel channel = load(WIRELESS_CHANNEL, WirelessChannel.class);
        String rfPowerString = load(WIRELESS_RF_POWER, String.class);
        // The default is set before parsing, so a missing, empty or unknown name keeps
        // DEFAULT_POWER. valueOf throws IllegalArgumentException for a name that is not a
        // constant; that exception is caught and logged, and the load carries on.
        OutputPower rfPowerSetting = OutputPower.DEFAULT_POWER;
        try
        {
            if ((rfPowerString != null) && (!rfPowerString.isEmpty())) {
                rfPowerSetting = OutputPower.valueOf(rfPowerString);
            }
        } catch (IllegalArgumentException exc) {
            logger.warn("Invalid RF power setting %s: %s", rfPowerString, exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
        // Handled the same way but falls back to DEFAULT_MAX_POWER. The two power values are
        // parsed independently, so a bad value in one does not reset the other.
        String maxRfPowerString = load(WIRELESS_MAX_RF_POWER, String.class);
        OutputPower maxRfPowerSetting = OutputPower.DEFAULT_MAX_POWER;
        try
        {
            if ((maxRfPowerString != null) && (!maxRfPowerString.isEmpty())) {
                maxRfPowerSetting = OutputPower.valueOf(maxRfPowerString);
            }
        } catch (IllegalArgumentException exc) {
            logger.warn("Invalid max RF power setting %s: %s", maxRfPowerString, exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
        Integer windowSize = load(WIRELESS_WINDOW_SIZE, Integer.class);
        // Missing or negative sizes become 14, while zero is kept: a stored -1 loads as 14 and a
        // stored 0 loads as 0.
        if ((windowSize == null) || (windowSize < 0)) {
            windowSize = 14;
        }
        return new WirelessConfiguration(channel, maxRfPowerSetting, rfPowerSetting, windowSize);
    }

    private MSPConfiguration loadMSPConfiguration() throws SerializeException
    {
        // Each value is unboxed into a primitive, so every MSP flag and number key needs a stored
        // value; a null here would raise a NullPointerException.
        boolean enabled = load(MSP_ENABLED, Boolean.class);
        String host = load(MSP_HOST, String.class);
        int port = load(MSP_PORT, Integer.class);
        String username = load(MSP_USERNAME, String.class);
        String password = load(MSP_PASSWORD, String.class);
        String path = load(MSP_PATH, String.class);
        int uploadIntervalInMinutes = load(MSP_INTERVAL, Integer.class);

        return new MSPConfiguration(host, port, username, password, path, uploadIntervalInMinutes, enabled);
    }

    private BroadcastConfiguration loadBroadcastConfiguration() throws SerializeException
    {
        // Follows the same rule as the MSP reader: all three values are unboxed, so each key must
        // hold a value.
        boolean enabled = load(BROADCAST_ENABLED, Boolean.class);
        int intervalInMinutes = load(BROADCAST_INTERVAL, Integer.class);
        int port = load(BROADCAST_PORT, Integer.class);
        return new BroadcastConfiguration(enabled, intervalInMinutes, port);
    }

    private ThinAPConfiguration loadThinAPConfiguration() throws SerializeException
    {
        Boolean enabled = load(THINAPMODE_ENABLED, Boolean.class);
        // Each thin AP flag and port has a fallback. Flags default to false and both ports default
        // to 7353, so a store without these keys loads with thin AP mode and outbound mode
        // disabled.
        boolean modeEnabled = (enabled != null) ? enabled : false;
        Integer port = load(THINAP_PORT, Integer.class);
        int thinApPort = (port != null) ? port : 7353;
        Boolean outboundEnabled = load(OUTBOUNDMODE_ENABLED, Boolean.class);
        boolean outboundModeEnabled = (outboundEnabled != null) ? outboundEnabled : false;
        // The APC address is passed on as loaded, with no default.
        String apcAddress = load(APC_ADDRESS, String.class);
        Integer tempApcPort = load(APC_PORT, Integer.class);
        int apcPort = (tempApcPort != null) ? tempApcPort : 7353;
        Boolean tlsEnabled = load(THINAP_TLS, Boolean.class);
        Boolean tlsStrictVerificationEnabled = load(THINAP_TLS_STRICT_VERIFICATION, Boolean.class);
        // The two TLS flags are defaulted inline: a missing value becomes false.
        return new ThinAPConfiguration(modeEnabled,
                                       thinApPort,
                                       outboundModeEnabled,
                                       apcAddress,
                                       apcPort,
                                       (tlsEnabled == null) ? false : tlsEnabled,
                                       (tlsStrictVerificationEnabled == null) ? false : tlsStrictVerificationEnabled);
    }

    private ProtectionLevelConfiguration loadProtectionLevelConfiguration() throws SerializeException
    {
        // A missing level is passed on as loaded; no default is chosen here.
        ProtectionLevel protectionLevel = load(PROTECTION_LEVEL, ProtectionLevel.class);
        return new ProtectionLevelConfiguration(protectionLevel);
    }

    @Override
    public AccessPointConfiguration newDefaultConfiguration(AccessPointConfiguration oldConfiguration, SystemAttributes systemAttributes) throws SerializeException
    {
        // Delegates to the configuration's own factory, which receives the previous configuration
        // together with the system attributes.
        return AccessPointConfiguration.newDefaultConfiguration(systemAttributes, oldConfiguration);
    }
}
