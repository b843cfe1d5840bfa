/*
 * Gathers all of an access point's settings into one configuration that extends
 * PlatformConfiguration. Time sync, logging, webservice, trust store and network go to the
 * superclass constructor. Auto configuration, wireless, MSP, broadcast, network and SSL are kept
 * in fields here, so the network configuration is held in both places. newDefaultConfiguration
 * builds a new instance from defaults and carries over only the wireless power and window size
 * from an older configuration. The static network helpers take the host name from
 * SystemAttributes.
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

/**
 * Contains the current access point settings.
 *
 */
@SuppressWarnings("serial")
public class AccessPointConfiguration extends PlatformConfiguration implements GenericAccessPointConfiguration {

    private final AutoConfiguration autoConfiguration;
    private final WirelessConfiguration wirelessConfiguration;
    private final MSPConfiguration mspConfiguration;
    private final BroadcastConfiguration broadcastConfiguration;
    private final NetworkConfiguration networkConfiguration;
    protected final SSLConfiguration sslConfiguration;

    /**
     * A null old configuration gives a fully default wireless part. Otherwise the old
     * configuration must return a non-null wireless configuration, and its maximum output power
     * becomes both the maximum and the current level. createWithMaxOutputPowerAndWindowSize sets
     * both from one value, and the channel stays null.
     */
    public static AccessPointConfiguration newDefaultConfiguration(SystemAttributes systemAttributes, AccessPointConfiguration oldAccessPointConfiguration) {

        // auto configuration is enabled by default
        final AutoConfiguration autoConfiguration = AutoConfiguration.ENABLED;

        // keep the previous max output power and window size, if any
        final WirelessConfiguration wirelessConfiguration = oldAccessPointConfiguration != null ?
                WirelessConfiguration.createWithMaxOutputPowerAndWindowSize(new WirelessConfiguration(), oldAccessPointConfiguration.getWirelessConfiguration().getMaxRadioOutputPowerLevel(), oldAccessPointConfiguration.getWirelessConfiguration().getWindowSize()) :
                new WirelessConfiguration();

        // The host name comes from the system defaults, never from the old configuration.
        final NetworkConfiguration networkConfiguration = newDefaultNetworkConfiguration(systemAttributes);

        final TimesyncConfiguration timesyncConfiguration = new TimesyncConfiguration();
        final MSPConfiguration mspConfiguration = new MSPConfiguration();
        final BroadcastConfiguration broadcastConfiguration = new BroadcastConfiguration();
        final LoggingConfiguration loggingConfiguration = new LoggingConfiguration();
        final SSLConfiguration sslConfiguration = new SSLConfiguration();
        final WebserviceConfiguration webserviceConfiguration = new WebserviceConfiguration();
        final TrustStoreConfiguration trustStoreConfiguration = new TrustStoreConfiguration();

        return new AccessPointConfiguration(autoConfiguration, wirelessConfiguration, networkConfiguration, timesyncConfiguration, mspConfiguration, broadcastConfiguration, loggingConfiguration, sslConfiguration, webserviceConfiguration, trustStoreConfiguration);
    }

    public AccessPointConfiguration(final AutoConfiguration autoConfiguration, final WirelessConfiguration wirelessConfiguration, final NetworkConfiguration networkConfiguration, final TimesyncConfiguration timesyncConfiguration, final MSPConfiguration mspConfiguration, final BroadcastConfiguration broadcastConfiguration, final LoggingConfiguration loggingConfiguration, final SSLConfiguration sslConfiguration, WebserviceConfiguration webserviceConfiguration, final TrustStoreConfiguration trustStoreConfiguration) {

        // The superclass gets network as its last argument, and the same instance is also stored
        // in this class's own field, which the overriding getter returns.
        super(timesyncConfiguration, loggingConfiguration, webserviceConfiguration, trustStoreConfiguration, networkConfiguration);

        this.sslConfiguration = sslConfiguration;
        this.networkConfiguration = networkConfiguration;
        this.autoConfiguration = autoConfiguration;
        this.wirelessConfiguration = wirelessConfiguration;
        this.mspConfiguration = mspConfiguration;
        this.broadcastConfiguration = broadcastConfiguration;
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

    @Override
    public String getHostname() {
        // Delegates to the network configuration, so a null network configuration makes this throw
        // a NullPointerException.
        return getNetworkConfiguration().getHostName();
    }

    /**
     * Builds a network configuration from only the system's default host name.
     */
    public static NetworkConfiguration newDefaultNetworkConfiguration(final SystemAttributes systemAttributes) {
        return new NetworkConfiguration(systemAttributes.getDefaultHostname());
    }

    /**
     * Passes the existing network configuration together with the default host name;
     * NetworkConfiguration decides how the two are combined.
     */
    public static NetworkConfiguration newNetworkConfiguration(final SystemAttributes systemAttributes, final NetworkConfiguration networkConfiguration) {
        return new NetworkConfiguration(systemAttributes.getDefaultHostname(), networkConfiguration);
    }

}
