/*
 * Holds the complete, immutable settings of one access point. The platform-wide parts (time sync,
 * logging, web service, trust store, network) are handed to the PlatformConfiguration superclass.
 * The radio, MSP, broadcast, SSL, thin-AP, auto-configuration and protection-level parts live in
 * final fields here. newDefaultConfiguration builds a fresh instance from default
 * sub-configurations and carries over only radio power and window size from a previous
 * configuration. The static network helpers derive network settings from the system's default host
 * name, getters return the stored objects directly, and the host name is read through the network
 * configuration.
 */
package at.draverel.esl.admin.platform.config.accesspoint;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.PlatformConfiguration;
import at.draverel.esl.admin.platform.config.SSLConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.generic.GenericAccessPointConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.msp.MSPConfiguration;

public class AccessPointConfiguration extends PlatformConfiguration implements GenericAccessPointConfiguration {
    private final ThinAPConfiguration thinAPConfiguration;
    private final AutoConfiguration autoConfiguration;
    private final WirelessConfiguration wirelessConfiguration;
    private final MSPConfiguration mspConfiguration;
    private final BroadcastConfiguration broadcastConfiguration;
    private final NetworkConfiguration networkConfiguration;
    /**
     * Protected rather than private, so subclasses can read the SSL settings directly as well as
     * through getSSLConfiguration.
     */
    protected final SSLConfiguration sslConfiguration;
    private final ProtectionLevelConfiguration protectionLevelConfiguration;

    /**
     * Builds a factory-default configuration. oldAccessPointConfiguration may be null, but when it
     * is given its wireless configuration must not be null, because two of its getters are called
     * on it.
     */
    public static AccessPointConfiguration newDefaultConfiguration(final SystemAttributes systemAttributes, final AccessPointConfiguration oldAccessPointConfiguration) {
        // Auto-configuration starts enabled whether or not an old configuration exists. The
        // wireless part below starts from a channel-less WirelessConfiguration, and
        // createWithMaxOutputPowerAndWindowSize sets both the maximum and the current output power
        // to the old maximum, so an old current power below the old maximum is not kept.
        final AutoConfiguration autoConfiguration = AutoConfiguration.ENABLED;
        // keep the previous maximum output power and window size when an old configuration exists
        final WirelessConfiguration wirelessConfiguration = oldAccessPointConfiguration != null ? WirelessConfiguration.createWithMaxOutputPowerAndWindowSize(new WirelessConfiguration(),
                        oldAccessPointConfiguration.getWirelessConfiguration().getMaxRadioOutputPowerLevel(),
                        oldAccessPointConfiguration.getWirelessConfiguration().getWindowSize())
                : new WirelessConfiguration();
        // Network settings are rebuilt from the system's default host name alone, so the old
        // configuration's network settings are not carried over.
        final NetworkConfiguration networkConfiguration = newDefaultNetworkConfiguration(systemAttributes);
        final TimesyncConfiguration timesyncConfiguration = new TimesyncConfiguration();
        final MSPConfiguration mspConfiguration = new MSPConfiguration();
        final BroadcastConfiguration broadcastConfiguration = new BroadcastConfiguration();
        final LoggingConfiguration loggingConfiguration = new LoggingConfiguration();
        final SSLConfiguration sslConfiguration = new SSLConfiguration();
        final WebserviceConfiguration webserviceConfiguration = new WebserviceConfiguration();
        final TrustStoreConfiguration trustStoreConfiguration = new TrustStoreConfiguration();
        // Thin-AP mode starts disabled on the default port. This constructor also sets outbound
        // mode to FALSE, the APC address to empty, the APC port to its default and TLS off.
        final ThinAPConfiguration thinAPConfiguration = new ThinAPConfiguration(false, ThinAPConfiguration.THINAP_DEFAULT_PORT);
        final ProtectionLevelConfiguration protectionLevelConfiguration = new ProtectionLevelConfiguration();
        return new AccessPointConfiguration(autoConfiguration, wirelessConfiguration, networkConfiguration, timesyncConfiguration, mspConfiguration,
                broadcastConfiguration, loggingConfiguration, sslConfiguration, webserviceConfiguration, trustStoreConfiguration, thinAPConfiguration,
                protectionLevelConfiguration);
    }

    /**
     * Stores every part as given. The network configuration is handed to the superclass and is
     * also kept in this class's own field, which getNetworkConfiguration and getHostname read.
     */
    public AccessPointConfiguration(final AutoConfiguration autoConfiguration, final WirelessConfiguration wirelessConfiguration,
                                    final NetworkConfiguration networkConfiguration, final TimesyncConfiguration timesyncConfiguration,
                                    final MSPConfiguration mspConfiguration, final BroadcastConfiguration broadcastConfiguration,
                                    final LoggingConfiguration loggingConfiguration, final SSLConfiguration sslConfiguration,
                                    final WebserviceConfiguration webserviceConfiguration, final TrustStoreConfiguration trustStoreConfiguration,
                                    final ThinAPConfiguration thinAPConfiguration, final ProtectionLevelConfiguration protectionLevelConfiguration) {
        super(timesyncConfiguration, loggingConfiguration, webserviceConfiguration, trustStoreConfiguration, networkConfiguration);
        this.sslConfiguration = sslConfiguration;
        this.networkConfiguration = networkConfiguration;
        this.autoConfiguration = autoConfiguration;
        this.wirelessConfiguration = wirelessConfiguration;
        this.mspConfiguration = mspConfiguration;
        this.broadcastConfiguration = broadcastConfiguration;
        this.thinAPConfiguration = thinAPConfiguration;
        this.protectionLevelConfiguration = protectionLevelConfiguration;
    }

    @Override
    public AutoConfiguration getAutoConfiguration() {
        return autoConfiguration;
    }

    @Override
    public WirelessConfiguration getWirelessConfiguration() {
        return wirelessConfiguration;
    }

    @Override
    public MSPConfiguration getMSPConfiguration() {
        return mspConfiguration;
    }

    @Override
    public BroadcastConfiguration getBroadcastConfiguration() {
        return broadcastConfiguration;
    }

    @Override
    public NetworkConfiguration getNetworkConfiguration() {
        return networkConfiguration;
    }

    public SSLConfiguration getSSLConfiguration() {
        return sslConfiguration;
    }

    public ThinAPConfiguration getThinAPConfiguration() {
        return thinAPConfiguration;
    }

    public ProtectionLevelConfiguration getProtectionLevelConfiguration() {
        return protectionLevelConfiguration;
    }

    /**
     * Delegates to the stored network configuration, so the host name only changes by building a
     * configuration with a different NetworkConfiguration.
     */
    @Override
    public String getHostname() {
        return getNetworkConfiguration().getHostName();
    }

    /**
     * Creates network settings that carry only the system's default host name.
     */
    public static NetworkConfiguration newDefaultNetworkConfiguration(final SystemAttributes systemAttributes) {
        return new NetworkConfiguration(systemAttributes.getDefaultHostname());
    }

    /**
     * Passes the system's default host name together with an existing network configuration to
     * NetworkConfiguration, which decides how the two are combined.
     */
    public static NetworkConfiguration newNetworkConfiguration(final SystemAttributes systemAttributes,
                                                               final NetworkConfiguration networkConfiguration) {
        return new NetworkConfiguration(systemAttributes.getDefaultHostname(), networkConfiguration);
    }

}
