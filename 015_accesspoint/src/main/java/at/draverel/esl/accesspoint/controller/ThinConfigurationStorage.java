/*
 * Configuration storage for a thin access point whose loadConfiguration builds a fresh
 * AccessPointConfiguration from defaults on every call. The host name is taken from the
 * ThinAccessPointConfiguration and the wireless channel from this object's channel field.
 * initialize and saveConfiguration ignore their input, so nothing written to this storage is kept.
 * Subclasses can override internalCreateWirelessConfiguration to extend the wireless part, as
 * TCPConfigurationStorage does.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.SSLConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.ProtectionLevelConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.ThinAPConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.admin.platform.config.storage.ConfigurationStorage;
import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.toolkit.xml.SerializeException;

public abstract class ThinConfigurationStorage implements ConfigurationStorage<AccessPointConfiguration> {

    /**
     * Source of the host name reported by the network configuration.
     */
    private final ThinAccessPointConfiguration configuration;
    /**
     * Stores the wireless channel of the thin AP device.
     */
    protected volatile WirelessChannel channel = null;

    protected ThinConfigurationStorage(ThinAccessPointConfiguration configuration, WirelessChannel channel) {
        this.configuration = configuration;
        this.channel = channel;
    }

    /**
     * Intentionally empty: this storage holds no state to initialize or persist.
     */
    @Override
    public void initialize(AccessPointConfiguration initialConfiguration) throws SerializeException {

    }

    @Override
    public void saveConfiguration(AccessPointConfiguration newConfiguration) {

    }

    @Override
    public AccessPointConfiguration loadConfiguration() {
        // Auto-configuration is disabled, broadcast is off, and the thin AP part uses false with
        // port 7353; every other part uses its default constructor.
        AutoConfiguration autoConfiguration = AutoConfiguration.DISABLED;
        WirelessConfiguration wirelessConfiguration = internalCreateWirelessConfiguration();
        // The host name is read from the thin configuration when asked, not copied at load time.
        NetworkConfiguration networkConfiguration = new NetworkConfiguration() {

            public String getHostName() {
                return configuration.getRemoteAddress();
            }
        };
        TimesyncConfiguration timesyncConfiguration = new TimesyncConfiguration();
        MSPConfiguration mspConfiguration = new MSPConfiguration();
        BroadcastConfiguration broadcastConfiguration = new BroadcastConfiguration(false);
        SSLConfiguration sslConfiguration = new SSLConfiguration();
        WebserviceConfiguration webserviceConfiguration = new WebserviceConfiguration();
        TrustStoreConfiguration trustStoreConfiguration = new TrustStoreConfiguration();
        // apply is overridden to do nothing, so logging settings from this storage have no effect
        // when applied.
        LoggingConfiguration loggingConfiguration = new LoggingConfiguration() {

            public void apply() {
            }
        };
        ThinAPConfiguration thinAPConfiguration = new ThinAPConfiguration(false, 7353);
        ProtectionLevelConfiguration protectionLevelConfiguration = new ProtectionLevelConfiguration();

        return new AccessPointConfiguration(autoConfiguration, wirelessConfiguration,
                networkConfiguration, timesyncConfiguration, mspConfiguration,
                broadcastConfiguration, loggingConfiguration, sslConfiguration, webserviceConfiguration,
                trustStoreConfiguration, thinAPConfiguration, protectionLevelConfiguration);
    }

    /**
     * Default construction is delegated to AccessPointConfiguration, independent of the thin
     * configuration held here.
     */
    @Override
    public AccessPointConfiguration newDefaultConfiguration(AccessPointConfiguration oldConfiguration,
                                                            SystemAttributes systemAttributes) throws SerializeException {
        return AccessPointConfiguration.newDefaultConfiguration(systemAttributes, oldConfiguration);
    }

    /**
     * No platform storage backs this object; callers get null.
     */
    public PlatformStorage getStorage() {
        return null;
    }

    public WirelessChannel getWirelessChannel() {
        return channel;
    }

    public void setWirelessChannel(WirelessChannel channel) {
        this.channel = channel;
    }

    /**
     * Default wireless part exposing only the channel; TCPConfigurationStorage overrides it to add
     * a window size.
     */
    protected WirelessConfiguration internalCreateWirelessConfiguration() {
        return new WirelessConfiguration() {

            public WirelessChannel getChannel() {
                return channel;
            }
        };
    }
}
