/*
 * Flattens an AccessPointConfiguration into dotted string keys in AccessPointStorage and rebuilds
 * it from them. Every value is stored as its toString text, or null. The private load method
 * parses the text back according to the requested type: String, Boolean, Integer, LogLevel or
 * WirelessChannel. The config.initialized flag is written last by saveConfiguration and marks a
 * complete configuration. initialize writes the initial configuration only while that flag is
 * absent. loadConfiguration blocks, checking once per second, until some caller of
 * saveConfiguration has set the flag.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.AccessPointConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.LogLevel;
import at.draverel.esl.admin.LoggingConfiguration;
import at.draverel.esl.admin.NetworkConfiguration;
import at.draverel.esl.admin.TimesyncConfiguration;
import at.draverel.esl.admin.WirelessConfiguration;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

public class DefaultConfigurationStorage implements ConfigurationStorage {

    static ESLLogger logger = ESLLogger.getLogger( DefaultConfigurationStorage.class );

    /**
     * Marker key; its presence with text true is the only thing isInitialized checks.
     */
    private static final String CONFIG_INITIALIZED = "config.initialized";

    // entity names
    private static final String AUTOCONFIG_ENABLED = "autoconfig.enabled";
    /**
     * These strings are the keys of data already persisted in storage; renaming one makes earlier
     * saved values unreadable under the new name.
     */
    private static final String WIRELESS_CHANNEL = "wireless.channel";
    private static final String NETWORK_HOSTNAME = "network.hostname";
    private static final String NETWORK_DHCP = "network.dhcp";
    private static final String NETWORK_ADDRESS = "network.address";
    private static final String NETWORK_NETMASK = "network.netmask";
    private static final String NETWORK_GATEWAY = "network.gateway";
    private static final String NETWORK_NAMESERVER1 = "network.nameserver1";
    private static final String NETWORK_NAMESERVER2 = "network.nameserver2";
    private static final String TIMESYNC_ENABLED = "timesync.enabled";
    private static final String TIMESYNC_TIMESERVER = "timesync.timeserver";
    private static final String TIMESYNC_INTERVAL = "timesync.interval";
    private static final String MSP_ENABLED = "msp.enabled";
    private static final String MSP_HOST = "msp.host";
    private static final String MSP_PORT = "msp.port";
    private static final String MSP_USERNAME = "msp.username";
    private static final String MSP_PASSWORD = "msp.password";
    private static final String MSP_PATH = "msp.path";
    private static final String MSP_INTERVAL = "msp.interval";
    private static final String BROADCAST_ENABLED = "broadcast.enabled";
    /**
     * Persisted in minutes, matching the getter it is saved from and the constructor argument it
     * is loaded into.
     */
    private static final String BROADCAST_INTERVAL = "broadcast.interval";
    private static final String BROADCAST_PORT = "broadcast.port";
    private static final String LOGGING_LEVEL = "logging.level";
    private static final String LOGGING_ENABLED = "logging.enabled";
    private static final String LOGGING_HOST = "logging.host";
    private static final String LOGGING_PORT = "logging.port";

    private final AccessPointStorage storage;

    /**
     * Performs no storage access; the flag is first read by initialize or loadConfiguration.
     */
    public DefaultConfigurationStorage(AccessPointStorage storage) throws SerializeException {
        this.storage = storage;
    }

    @Override
    public void initialize(AccessPointConfiguration initialConfiguration) throws SerializeException {
        // Once the flag is set, a later initialize leaves stored values untouched, so the initial
        // configuration never overwrites a saved one.
        if (!isInitialized()) {
            saveConfiguration(initialConfiguration);
        }
    }

    @Override
    public void saveConfiguration(AccessPointConfiguration newConfiguration) throws SerializeException {
        saveAutoConfiguration(newConfiguration.getAutoConfiguration());
        saveWirelessConfiguration(newConfiguration.getWirelessConfiguration());
        saveNetworkConfiguration(newConfiguration.getNetworkConfiguration());
        saveTimesyncConfiguration(newConfiguration.getTimesyncConfiguration());
        saveMSPConfiguration(newConfiguration.getMSPConfiguration());
        saveBroadcastConfiguration(newConfiguration.getBroadcastConfiguration());
        saveLoggingConfiguration(newConfiguration.getLoggingConfiguration());
        // Written after all sections, so a reader waiting in waitForInitialization sees the flag
        // only after the first full save has stored every key.
        save(CONFIG_INITIALIZED, true);
    }

    private void saveAutoConfiguration(AutoConfiguration autoConfiguration) throws SerializeException {
        save(AUTOCONFIG_ENABLED, autoConfiguration.isEnabled());
    }

    private void saveWirelessConfiguration(WirelessConfiguration wirelessConfiguration) throws SerializeException {
        // Read back through Integer.parseInt and WirelessChannel.getFromId, so the stored text
        // must be the channel's numeric id. A null channel is stored as null, and an empty text is
        // read back as a null channel.
        save(WIRELESS_CHANNEL, wirelessConfiguration.getChannel());
    }

    private void saveNetworkConfiguration(NetworkConfiguration networkConfiguration) throws SerializeException {
        save(NETWORK_HOSTNAME, networkConfiguration.getHostName());
        // Address, netmask, gateway and name servers are saved even when DHCP is on, but
        // loadNetworkConfiguration then ignores them.
        save(NETWORK_DHCP, networkConfiguration.isDhcp());
        save(NETWORK_ADDRESS, networkConfiguration.getAddress());
        save(NETWORK_NETMASK, networkConfiguration.getNetmask());
        save(NETWORK_GATEWAY, networkConfiguration.getGateway());
        save(NETWORK_NAMESERVER1, networkConfiguration.getNameServer1());
        save(NETWORK_NAMESERVER2, networkConfiguration.getNameServer2());
    }

    private void saveTimesyncConfiguration(TimesyncConfiguration timesyncConfiguration) throws SerializeException {
        save(TIMESYNC_ENABLED, timesyncConfiguration.isEnabled());
        save(TIMESYNC_TIMESERVER, timesyncConfiguration.getTimeServer());
        save(TIMESYNC_INTERVAL, timesyncConfiguration.getUpdateInterval());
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

    private void saveLoggingConfiguration(LoggingConfiguration loggingConfiguration) throws SerializeException {
        // Read back through LogLevel.valueOf, so the stored text must be a name that valueOf
        // accepts.
        save(LOGGING_LEVEL, loggingConfiguration.getLogLevel());
        save(LOGGING_ENABLED, loggingConfiguration.isSocketAppenderEnabled());
        save(LOGGING_HOST, loggingConfiguration.getSocketRemoteAddress());
        save(LOGGING_PORT, loggingConfiguration.getSocketAppenderPort());
    }

    @Override
    public AccessPointConfiguration loadConfiguration() throws SerializeException {
        // Blocks the caller until the flag is set; without that, the section loads below would
        // read keys that may not exist yet.
        waitForInitialization();
        AutoConfiguration autoConfiguration = loadAutoConfiguration();
        WirelessConfiguration wirelessConfiguration = loadWirelessConfiguration();
        NetworkConfiguration networkConfiguration = loadNetworkConfiguration();
        TimesyncConfiguration timesyncConfiguration = loadTimesyncConfiguration();
        MSPConfiguration mspConfiguration = loadMSPConfiguration();
        BroadcastConfiguration broadcastConfiguration= loadBroadcastConfiguration();
        LoggingConfiguration loggingConfiguration= loadLoggingConfiguration();
        return new AccessPointConfiguration(autoConfiguration, wirelessConfiguration, networkConfiguration,
                timesyncConfiguration, mspConfiguration, broadcastConfiguration, loggingConfiguration);
    }

    /**
     * Logs and sleeps one second per check. An interrupt ends the wait with a SerializeException
     * instead of returning with a partial configuration.
     */
    private void waitForInitialization() throws SerializeException {
        while (!isInitialized()) {
            logger.info("Waiting for configuration...");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException exc) {
                throw new SerializeException("Configuration not initialized");
            }
        }
    }

    private boolean isInitialized() throws SerializeException {
        Boolean initialized = load(CONFIG_INITIALIZED, Boolean.class);
        // A missing key gives null, which counts as not initialized; Boolean.valueOf makes any
        // text other than true, in any letter case, count as false.
        return initialized != null && initialized;
    }

    private AutoConfiguration loadAutoConfiguration() throws SerializeException {
        boolean enabled = load(AUTOCONFIG_ENABLED, Boolean.class);
        return new AutoConfiguration(enabled);
    }

    private WirelessConfiguration loadWirelessConfiguration() throws SerializeException {
        WirelessChannel channel = load(WIRELESS_CHANNEL, WirelessChannel.class);
        return new WirelessConfiguration(channel);
    }

    private NetworkConfiguration loadNetworkConfiguration() throws SerializeException {
        String hostName = load(NETWORK_HOSTNAME, String.class);
        boolean dhcp = load(NETWORK_DHCP, Boolean.class);
        // With DHCP on, only the host name is used, and the one-argument NetworkConfiguration
        // constructor is called.
        if (dhcp) {
            return new NetworkConfiguration(hostName);
        } else {
            String address = load(NETWORK_ADDRESS, String.class);
            String netmask = load(NETWORK_NETMASK, String.class);
            String gateway = load(NETWORK_GATEWAY, String.class);
            String nameServer1 = load(NETWORK_NAMESERVER1, String.class);
            String nameServer2 = load(NETWORK_NAMESERVER2, String.class);
            return new NetworkConfiguration(hostName, address, netmask, gateway, nameServer1, nameServer2);
        }
    }

    private TimesyncConfiguration loadTimesyncConfiguration() throws SerializeException {
        boolean enabled = load(TIMESYNC_ENABLED, Boolean.class);
        String timeServer = load(TIMESYNC_TIMESERVER, String.class);
        int updateIntervalInMinutes = load(TIMESYNC_INTERVAL, Integer.class);
        return new TimesyncConfiguration(enabled, timeServer, updateIntervalInMinutes);
    }

    private MSPConfiguration loadMSPConfiguration() throws SerializeException {
        boolean enabled = load(MSP_ENABLED, Boolean.class);
        String host = load(MSP_HOST, String.class);
        int port = load(MSP_PORT, Integer.class);
        String username = load(MSP_USERNAME, String.class);
        String password = load(MSP_PASSWORD, String.class);
        String path = load(MSP_PATH, String.class);
        int uploadIntervalInMinutes = load(MSP_INTERVAL, Integer.class);
        // The constructor takes enabled last, unlike the order in which the keys are read.
        return new MSPConfiguration(host, port, username, password, path, uploadIntervalInMinutes, enabled);
    }

    private BroadcastConfiguration loadBroadcastConfiguration() throws SerializeException {
        boolean enabled = load(BROADCAST_ENABLED, Boolean.class);
        int intervalInMinutes = load(BROADCAST_INTERVAL, Integer.class);
        int port = load(BROADCAST_PORT, Integer.class);
        return new BroadcastConfiguration(enabled, intervalInMinutes, port);
    }

    private LoggingConfiguration loadLoggingConfiguration() throws SerializeException {
        LogLevel logLevel = load(LOGGING_LEVEL, LogLevel.class);
        boolean enabled = load(LOGGING_ENABLED, Boolean.class);
        String host = load(LOGGING_HOST, String.class);
        int port = load(LOGGING_PORT, Integer.class);
        // The constructor takes the port before the host, the reverse of the read order.
        return new LoggingConfiguration(logLevel, port, host, enabled);
    }

    private void save(String key, Object value) throws SerializeException {
        // A null value is stored as null, which load later reports as a missing key and returns as
        // null.
        storage.storeKey(key, value != null ? value.toString() : null);
    }

    /**
     * Returns null for a missing key before any parsing. Otherwise it parses by type: text 42 with
     * Integer gives 42, and text abc with Integer throws a SerializeException that wraps the parse
     * failure. Boolean.valueOf never fails and gives false for anything but true. A type not
     * handled below falls through to the unsupported-type exception.
     */
    private <T> T load(String key, Class<T> type) throws SerializeException {
        String value = storage.queryKey(key);
        if (value == null) {
            return null;
        }
        try {
            if (type == String.class) {
                return type.cast(value);
            } else if (type == Boolean.class) {
                return type.cast(Boolean.valueOf(value));
            } else if (type == Integer.class) {
                return type.cast(Integer.parseInt(value));
            } else if (type == LogLevel.class) {
                return type.cast(LogLevel.valueOf(value));
            } else if (type == WirelessChannel.class) {
                // An empty text, such as one stored from a channel whose toString is empty,
                // becomes a null channel instead of a parse error.
                if (value.isEmpty()) {
                    return null;
                }
                return type.cast(WirelessChannel.getFromId(Integer.parseInt(value)));
            }
        } catch (Exception exc) {
            throw new SerializeException(exc, "Failed to parse storage key %s", key);
        }
        throw new SerializeException("Unsupported storage type %s for key %s", type.getName(), key);
    }

}
