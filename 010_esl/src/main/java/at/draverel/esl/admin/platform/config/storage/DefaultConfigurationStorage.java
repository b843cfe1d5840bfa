/*
 * Maps the sections of a platform configuration onto string keys of a PlatformStorage and back.
 * Every write goes through save, which stores the value's toString. Every read goes through load,
 * which turns the stored text into the requested type and returns null for absent keys. Subclasses
 * combine the per-section save and load helpers into saveConfiguration and loadConfiguration, and
 * loaders call waitForInitialization first so they only read once the initialization flag is true.
 * initialize wraps a full save in the storage's initialization mode.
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
import at.draverel.esl.admin.platform.config.accesspoint.ProtectionLevel;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.UUID;

/**
 * This class supports the {@link ConfigurationStorage} implementation by providing
 * basic functionality for sub-configurations of the {@link GenericPlatformConfiguration}
 *
 * @see GenericPlatformConfiguration
 * @see ConfigurationStorage
 * @see PlatformStorage
 */
public abstract class DefaultConfigurationStorage<C extends GenericPlatformConfiguration> implements ConfigurationStorage<C> {

    static ESLLogger logger = ESLLogger.getLogger(DefaultConfigurationStorage.class);

    /**
     * Boolean flag marking a complete configuration as stored; read by isInitialized and polled by
     * waitForInitialization.
     */
    protected static final String CONFIG_INITIALIZED = "config.initialized";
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
    private static final String WS_DEFAULT_PORT_SSL = "ws.port.default.ssl";
    private static final String USE_DEFAULT_TRUSTSTORE = "truststore.default";
    protected static final String SSL_CLIENT_CERTIFICATE_VERIFICATION = "ssl.clientcert";

    /**
     * Backing store for every key; only save, load, initialize and getStorage touch it.
     */
    private final PlatformStorage storage;

    public DefaultConfigurationStorage(PlatformStorage storage) throws SerializeException {
        this.storage = storage;
    }

    @Override
    public void initialize(C initialConfiguration) throws SerializeException {
        // The storage is in initialization mode only around this one full save of the initial
        // configuration.
        storage.setInitializationMode(true);
        saveConfiguration(initialConfiguration);
        storage.setInitializationMode(false);
    }

    /**
     * Writes all seven network keys, including address and netmask even when DHCP is on; null
     * fields are passed to the storage as null.
     */
    protected void saveNetworkConfiguration(final NetworkConfiguration networkConfiguration) throws SerializeException {
        save(NETWORK_HOSTNAME, networkConfiguration.getHostName());
        save(NETWORK_DHCP, networkConfiguration.isDhcp());
        save(NETWORK_ADDRESS, networkConfiguration.getAddress());
        save(NETWORK_NETMASK, networkConfiguration.getNetmask());
        save(NETWORK_GATEWAY, networkConfiguration.getGateway());
        save(NETWORK_NAMESERVER1, networkConfiguration.getNameServer1());
        save(NETWORK_NAMESERVER2, networkConfiguration.getNameServer2());
    }

    protected void saveTimesyncConfiguration(final TimesyncConfiguration timesyncConfiguration) throws SerializeException {
        save(TIMESYNC_ENABLED, timesyncConfiguration.isEnabled());
        save(TIMESYNC_TIMESERVER, timesyncConfiguration.getTimeServer());
        save(TIMESYNC_INTERVAL, timesyncConfiguration.getUpdateInterval());
    }

    protected void saveLoggingConfiguration(final LoggingConfiguration loggingConfiguration) throws SerializeException {
        save(LOGGING_LEVEL, loggingConfiguration.getLogLevel());
        save(LOGGING_ENABLED, loggingConfiguration.isSocketAppenderEnabled());
        save(LOGGING_HOST, loggingConfiguration.getSocketRemoteAddress());
        save(LOGGING_PORT, loggingConfiguration.getSocketAppenderPort());
    }

    /**
     * The default service state goes into the key named ws.port.default.ssl as the state's string
     * form; loadWebserviceConfiguration also accepts plain true/false text in that key.
     */
    protected void saveWebserviceConfiguration(final WebserviceConfiguration webserviceConfiguration) throws SerializeException {
        save(WS_HTTP_PORT_ENABLED, webserviceConfiguration.isHttpPortEnabled());
        save(WS_HTTPS_PORT_ENABLED, webserviceConfiguration.isHttpsPortEnabled());
        save(WS_DEFAULT_PORT_SSL, webserviceConfiguration.getDefaultServiceState());
    }

    protected void saveTrustStoreConfiguration(final TrustStoreConfiguration trustStoreConfiguration) throws SerializeException {
        save(USE_DEFAULT_TRUSTSTORE, trustStoreConfiguration.isUseDefaultTrustStore());
    }

    /**
     * An absent key selects the TrustStoreConfiguration no-argument constructor, so a store
     * without this key still loads; otherwise the stored flag is passed in.
     */
    protected TrustStoreConfiguration loadTrustStoreConfiguration() throws SerializeException {
        TrustStoreConfiguration trustStoreConfiguration = null;
        Boolean useDefaultTrustStore = load(USE_DEFAULT_TRUSTSTORE, Boolean.class);
        if (useDefaultTrustStore == null) {
            trustStoreConfiguration = new TrustStoreConfiguration();
        } else {
            trustStoreConfiguration = new TrustStoreConfiguration(useDefaultTrustStore.booleanValue());
        }

        return trustStoreConfiguration;
    }


    @Override
    public abstract C loadConfiguration() throws SerializeException;

    /**
     * Loops with no upper bound: each round checks the flag, logs and sleeps one second, and the
     * method returns only once isInitialized is true. An interrupt during the sleep ends the wait
     * with a SerializeException.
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
        // A missing key counts as not initialized. Because load parses with Boolean.valueOf, any
        // stored text other than "true" (case ignored) also counts as not initialized.
        return initialized != null && initialized.booleanValue();
    }

    /**
     * The DHCP key must be present because its value is unboxed. With DHCP on and the gateway and
     * both name servers null or empty, only the host name is kept; for example, dhcp="true" with
     * gateway="" and empty name servers gives the host-name-only constructor. If any of the three
     * is set, all three are passed along with the host name. Address and netmask are read only in
     * the static branch.
     */
    protected NetworkConfiguration loadNetworkConfiguration() throws SerializeException {
        final String hostName = load(NETWORK_HOSTNAME, String.class);
        final String gateway = load(NETWORK_GATEWAY, String.class);
        final String nameServer1 = load(NETWORK_NAMESERVER1, String.class);
        final String nameServer2 = load(NETWORK_NAMESERVER2, String.class);

        final boolean dhcp = load(NETWORK_DHCP, Boolean.class);
        if (dhcp) {
            if ((gateway == null || gateway.isEmpty()) && (nameServer1 == null || nameServer1.isEmpty())
                    && (nameServer2 == null || nameServer2.isEmpty())) {
                return new NetworkConfiguration(hostName);
            } else {
                return new NetworkConfiguration(hostName, gateway, nameServer1, nameServer2);
            }
        } else {
            final String address = load(NETWORK_ADDRESS, String.class);
            final String netmask = load(NETWORK_NETMASK, String.class);
            return new NetworkConfiguration(hostName, address, netmask, gateway, nameServer1, nameServer2);
        }
    }

    /**
     * All three keys must be present, because enabled and the interval are unboxed into
     * primitives. The interval must parse as an integer (a stored "60" becomes 60), or load throws
     * SerializeException.
     */
    protected TimesyncConfiguration loadTimesyncConfiguration() throws SerializeException {
        final boolean enabled = load(TIMESYNC_ENABLED, Boolean.class);
        final String timeServer = load(TIMESYNC_TIMESERVER, String.class);
        final int updateIntervalInMinutes = load(TIMESYNC_INTERVAL, Integer.class);
        return new TimesyncConfiguration(enabled, timeServer, updateIntervalInMinutes);
    }

    /**
     * Level, enabled flag and port must be present for the same unboxing reason, and the level
     * text must match a LogLevel constant name exactly. Note that the constructor takes the port
     * before the host.
     */
    protected LoggingConfiguration loadLoggingConfiguration() throws SerializeException {
        final LogLevel logLevel = load(LOGGING_LEVEL, LogLevel.class);
        final boolean enabled = load(LOGGING_ENABLED, Boolean.class);
        final String host = load(LOGGING_HOST, String.class);
        final int port = load(LOGGING_PORT, Integer.class);
        return new LoggingConfiguration(logLevel, port, host, enabled);
    }

    /**
     * Missing HTTP and HTTPS flags default to enabled, and a missing default state defaults to
     * ENABLED_NORMAL. Plain boolean text in the state key is mapped: "true" in any case becomes
     * ENABLED_SSL and "false" becomes ENABLED_NORMAL, so a stored "false" yields ENABLED_NORMAL.
     * Any other text must name a WebserviceState constant; otherwise WebserviceState.valueOf
     * throws IllegalArgumentException, which is not wrapped in SerializeException.
     */
    protected WebserviceConfiguration loadWebserviceConfiguration() throws SerializeException {
        Boolean httpPortEnabled = load(WS_HTTP_PORT_ENABLED, Boolean.class);
        httpPortEnabled = (httpPortEnabled != null) ? (httpPortEnabled.booleanValue()) : true;
        Boolean httpsPortEnabled = load(WS_HTTPS_PORT_ENABLED, Boolean.class);
        httpsPortEnabled = (httpsPortEnabled != null) ? (httpsPortEnabled.booleanValue()) : true;
        String defaultPortStateString = load(WS_DEFAULT_PORT_SSL, String.class);
        defaultPortStateString = (defaultPortStateString != null) ? (defaultPortStateString) : WebserviceState.ENABLED_NORMAL.toString();
        if (defaultPortStateString.toLowerCase().equals("true") || defaultPortStateString.toLowerCase().equals("false")) {
            defaultPortStateString = Boolean.valueOf(defaultPortStateString).booleanValue() ? WebserviceState.ENABLED_SSL.toString() : WebserviceState.ENABLED_NORMAL.toString();
        }
        return new WebserviceConfiguration(httpPortEnabled.booleanValue(), httpsPortEnabled.booleanValue(), WebserviceState.valueOf(defaultPortStateString));
    }

    /**
     * Each value is stored as its toString, and null is handed on as null. What null means is up
     * to the storage: FilePlatformStorage removes the key, while DummyPlatformStorage keeps a null
     * entry.
     */
    protected void save(String key, Object value) throws SerializeException {
        storage.storeKey(key, (value != null) ? (value.toString()) : (null));
    }

    /**
     * Converts stored text by comparing the requested class against a fixed list. An absent key
     * returns null for every type. Boolean never fails, because anything but "true" (case ignored)
     * is false. Integer, enum and UUID parse errors are wrapped in SerializeException naming the
     * key. For WirelessChannel and UUID an empty string also yields null, while for the enums it
     * is a parse error. A class outside the list falls through the chain and gets an
     * unsupported-type SerializeException.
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
                return type.cast(Boolean.valueOf(value));
            } else if (type == Integer.class) {
                return type.cast(Integer.parseInt(value));
            } else if (type == LogLevel.class) {
                return type.cast(LogLevel.valueOf(value));
            } else if (type == DeviceMode.class) {
                return type.cast(DeviceMode.valueOf(value));
            } else if (type == WirelessChannel.class) {
                if (value.isEmpty()) {
                    return null;
                }
                // The stored text is the channel's numeric id, looked up through
                // WirelessChannel.getFromId.
                return type.cast(WirelessChannel.getFromId(Integer.parseInt(value)));
            } else if (type == UUID.class) {
                if (value.isEmpty()) {
                    return null;
                }
                return type.cast(UUID.fromString(value));
            } else if (type == ProtectionLevel.class) {
                return type.cast(ProtectionLevel.valueOf(value));
            }
        } catch (Exception exc) {
            throw new SerializeException(exc, "Failed to parse storage key %s", key);
        }
        throw new SerializeException("Unsupported storage type %s for key %s", type.getName(), key);
    }

    @Override
    public PlatformStorage getStorage() {
        return storage;
    }

}
