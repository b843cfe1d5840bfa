/*
 * Maps platform configuration sections to string key/value pairs in a PlatformStorage and back, as
 * the base for concrete appliance storages. Each save helper turns its values into text through
 * save, which stores toString() or null. Each load helper reads keys through load, which parses
 * the text back into the requested type. Subclasses implement saveConfiguration and
 * loadConfiguration by combining these helpers. initialize runs saveConfiguration in the storage's
 * initialization mode, and the config.initialized flag written at the end of a save is what
 * waitForInitialization polls before a load.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.admin.platform.config.GenericPlatformConfiguration;
import at.draverel.esl.admin.platform.config.LogLevel;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration.WebserviceState;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

public abstract class DefaultConfigurationStorage<C extends GenericPlatformConfiguration> implements ConfigurationStorage<C> {

    /**
     * Logger.
     */
    static ESLLogger logger;
    static {
        DefaultConfigurationStorage.logger = ESLLogger.getLogger(DefaultConfigurationStorage.class);
    }

    /**
     * Set to true at the end of a subclass save. isInitialized treats a missing key, or any value
     * other than true, as not initialized.
     */
    protected static final String CONFIG_INITIALIZED = "config.initialized";

    /**
     * Protected so subclasses can reuse them; the multi-interface storage shares hostname, gateway
     * and name servers, but not dhcp, address and netmask.
     */
    protected static final String NETWORK_HOSTNAME = "network.hostname";
    protected static final String NETWORK_DHCP = "network.dhcp";
    protected static final String NETWORK_ADDRESS = "network.address";
    protected static final String NETWORK_NETMASK = "network.netmask";
    protected static final String NETWORK_GATEWAY = "network.gateway";
    protected static final String NETWORK_NAMESERVER1 = "network.nameserver1";
    protected static final String NETWORK_NAMESERVER2 = "network.nameserver2";

    private static final String TIMESYNC_ENABLED = "timesync.enabled";
    private static final String TIMESYNC_TIMESERVER = "timesync.timeserver";
    private static final String TIMESYNC_INTERVAL = "timesync.interval";

    private static final String LOGGING_LEVEL = "logging.level";
    private static final String LOGGING_ENABLED = "logging.enabled";
    private static final String LOGGING_HOST = "logging.host";
    private static final String LOGGING_PORT = "logging.port";

    private static final String WS_HTTP_PORT_ENABLED = "ws.port.http.enabled";
    private static final String WS_HTTPS_PORT_ENABLED = "ws.port.https.enabled";
    private static final String WS_DEFAULT_PORT_SSL  = "ws.port.default.ssl";
    
    private static final String USE_DEFAULT_TRUSTSTORE = "truststore.default";
    
    protected static final String SSL_CLIENT_CERTIFICATE_VERIFICATION = "ssl.clientcert";

    /**
     * Backend for every key read and write; all values pass through it as strings.
     */
    private final PlatformStorage storage;

    public DefaultConfigurationStorage(PlatformStorage storage) throws SerializeException {
        this.storage = storage;
    }

    @Override
    public void initialize(C initialConfiguration) throws SerializeException {
        // The save runs with the storage in initialization mode; the mode is turned off once
        // saveConfiguration returns normally.
        storage.setInitializationMode(true);
        saveConfiguration(initialConfiguration);
        storage.setInitializationMode(false);
    }

    protected void saveNetworkConfiguration(NetworkConfiguration networkConfiguration) throws SerializeException {
        save(NETWORK_HOSTNAME, networkConfiguration.getHostName());
        save(NETWORK_DHCP, networkConfiguration.isDhcp());
        save(NETWORK_ADDRESS, networkConfiguration.getAddress());
        save(NETWORK_NETMASK, networkConfiguration.getNetmask());
        save(NETWORK_GATEWAY, networkConfiguration.getGateway());
        save(NETWORK_NAMESERVER1, networkConfiguration.getNameServer1());
        save(NETWORK_NAMESERVER2, networkConfiguration.getNameServer2());
    }

    protected void saveTimesyncConfiguration(TimesyncConfiguration timesyncConfiguration) throws SerializeException {
        save(TIMESYNC_ENABLED, timesyncConfiguration.isEnabled());
        save(TIMESYNC_TIMESERVER, timesyncConfiguration.getTimeServer());
        save(TIMESYNC_INTERVAL, timesyncConfiguration.getUpdateInterval());
    }

    protected void saveLoggingConfiguration(LoggingConfiguration loggingConfiguration) throws SerializeException {
        save(LOGGING_LEVEL, loggingConfiguration.getLogLevel());
        save(LOGGING_ENABLED, loggingConfiguration.isSocketAppenderEnabled());
        save(LOGGING_HOST, loggingConfiguration.getSocketRemoteAddress());
        save(LOGGING_PORT, loggingConfiguration.getSocketAppenderPort());
    }

    protected void saveWebserviceConfiguration(final WebserviceConfiguration webserviceConfiguration) throws SerializeException {
        save(WS_HTTP_PORT_ENABLED, webserviceConfiguration.isHttpPortEnabled());
        save(WS_HTTPS_PORT_ENABLED, webserviceConfiguration.isHttpsPortEnabled());
        // The state is stored as its toString text; loadWebserviceConfiguration reads it back with
        // WebserviceState.valueOf.
        save(WS_DEFAULT_PORT_SSL, webserviceConfiguration.getDefaultServiceState());
    }

    protected void saveTrustStoreConfiguration(final TrustStoreConfiguration trustStoreConfiguration) throws SerializeException {
        save(USE_DEFAULT_TRUSTSTORE, trustStoreConfiguration.isUseDefaultTrustStore());
    }
    
    protected TrustStoreConfiguration loadTrustStoreConfiguration() throws SerializeException {
        Boolean useDefaultTrustStore = load(USE_DEFAULT_TRUSTSTORE, Boolean.class);
        
        TrustStoreConfiguration trustStoreConfiguration = null;
        
        // Unlike the other loaders, a missing truststore.default key does not fail; the
        // no-argument TrustStoreConfiguration is used instead.
        if(useDefaultTrustStore != null) {
            trustStoreConfiguration = new TrustStoreConfiguration(useDefaultTrustStore);
        } else {
            trustStoreConfiguration = new TrustStoreConfiguration();
        }
        
        return trustStoreConfiguration;
    }
    
    @Override
    public abstract C loadConfiguration() throws SerializeException;

    /**
     * Polls once per second with no time limit until isInitialized is true, logging each wait; an
     * interrupt ends the wait with SerializeException.
     */
    protected void waitForInitialization() throws SerializeException {
        while (!isInitialized()) {
            logger.info("Waiting for configuration...");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException exc) {
                throw new SerializeException("Configuration not initialized");
            }
        }
    }

    protected boolean isInitialized() throws SerializeException {
        Boolean initialized = load(CONFIG_INITIALIZED, Boolean.class);
        // Example: a stored "TRUE" loads as true through Boolean.valueOf, while a missing key or
        // "yes" counts as not initialized.
        return (initialized != null) && (initialized);
    }

    /**
     * Gateway and name servers are read up front because both branches use them; address and
     * netmask are read only for a static setup. The dhcp key must be present, since a null from
     * load cannot be unboxed into a boolean.
     */
    protected NetworkConfiguration loadNetworkConfiguration() throws SerializeException {
        String hostName = load(NETWORK_HOSTNAME, String.class);
        String gateway = load(NETWORK_GATEWAY, String.class);
        String nameServer1 = load(NETWORK_NAMESERVER1, String.class);
        String nameServer2 = load(NETWORK_NAMESERVER2, String.class);
        boolean dhcp = load(NETWORK_DHCP, Boolean.class);
        if (dhcp) {
            // With DHCP, any nonempty gateway or name server selects the constructor that keeps
            // all three. For example, an empty gateway with a nonempty nameServer1 keeps them,
            // while all null or empty values give a hostname-only configuration.
            if ( (gateway != null && !gateway.isEmpty()) || (nameServer1 != null && !nameServer1.isEmpty()) ||
                    (nameServer2 != null && !nameServer2.isEmpty())) {
                return new NetworkConfiguration(hostName, gateway, nameServer1, nameServer2);
            } else {
                return new NetworkConfiguration(hostName);
            }
        } else {
            String address = load(NETWORK_ADDRESS, String.class);
            String netmask = load(NETWORK_NETMASK, String.class);
            return new NetworkConfiguration(hostName, address, netmask, gateway, nameServer1, nameServer2);
        }
    }

    protected TimesyncConfiguration loadTimesyncConfiguration() throws SerializeException {
        // Both timesync.enabled and timesync.interval must be stored, because they are unboxed
        // into primitives and a null from load would throw NullPointerException.
        boolean enabled = load(TIMESYNC_ENABLED, Boolean.class);
        String timeServer = load(TIMESYNC_TIMESERVER, String.class);
        int updateIntervalInMinutes = load(TIMESYNC_INTERVAL, Integer.class);
        return new TimesyncConfiguration(enabled, timeServer, updateIntervalInMinutes);
    }

    protected LoggingConfiguration loadLoggingConfiguration() throws SerializeException {
        LogLevel logLevel = load(LOGGING_LEVEL, LogLevel.class);
        boolean enabled = load(LOGGING_ENABLED, Boolean.class);
        String host = load(LOGGING_HOST, String.class);
        int port = load(LOGGING_PORT, Integer.class);
        return new LoggingConfiguration(logLevel, port, host, enabled);
    }

    protected WebserviceConfiguration loadWebserviceConfiguration() throws SerializeException {
        boolean httpPortEnabled = load(WS_HTTP_PORT_ENABLED, Boolean.class);
        boolean httpsPortEnabled = load(WS_HTTPS_PORT_ENABLED, Boolean.class);
        String defaultPortStateString = load(WS_DEFAULT_PORT_SSL, String.class);
        //boolean values stored under this key are mapped to the matching webservice state
        if(defaultPortStateString.toLowerCase().equals("true") || defaultPortStateString.toLowerCase().equals("false")) {
            defaultPortStateString = (Boolean.valueOf(defaultPortStateString)) ?
                    WebserviceState.ENABLED_SSL.toString() : WebserviceState.ENABLED_NORMAL.toString();
        }
        return new WebserviceConfiguration(httpPortEnabled, httpsPortEnabled,
                WebserviceState.valueOf(defaultPortStateString));
    }

    /**
     * Values are stored as toString() text and null stays null. Integer and Boolean text
     * round-trips through parseInt and Boolean.valueOf in load.
     */
    protected void save(String key, Object value) throws SerializeException {
        storage.storeKey(key, (value != null) ? value.toString() : null);
    }

    /**
     * Returns null for a missing key, whatever the type, then converts by exact class match. Parse
     * failures, such as a NumberFormatException for "abc" requested as Integer, are wrapped in
     * SerializeException naming the key.
     */
    protected <T> T load(String key, Class<T> type) throws SerializeException {
        String value = storage.queryKey(key);
        if (value == null) {
            return null;
        }

        try {
            if (type == String.class) {
                return type.cast(value);
            } else if (type == Boolean.class) {
                // Boolean.valueOf never throws: only "true" in any letter case gives true, and all
                // other text gives false.
                return type.cast(Boolean.valueOf(value));
            } else if (type == Integer.class) {
                return type.cast(Integer.parseInt(value));
            } else if (type == LogLevel.class) {
                return type.cast(LogLevel.valueOf(value));
            } else if (type == DeviceMode.class) {
                return type.cast(DeviceMode.valueOf(value));
            } else if (type == WirelessChannel.class) {
                // An empty stored channel loads as null; otherwise the text is parsed as a logical
                // channel number and looked up.
                if (value.isEmpty()) {
                    return null;
                } else {
                    return type.cast(WirelessChannel.getFromLogicalChannel(Integer.parseInt(value)));
                }
            }
        } catch (Exception exc) {
            throw new SerializeException(exc, "Failed to parse storage key %s", key);
        }

        // Reached only for a class with no branch above, such as Long, so the caller gets a
        // SerializeException instead of a silent null.
        throw new SerializeException("Unsupported storage type %s for key %s", type.getName(), key);
    }

    @Override
    public PlatformStorage getStorage() {
        return storage;
    }
}
