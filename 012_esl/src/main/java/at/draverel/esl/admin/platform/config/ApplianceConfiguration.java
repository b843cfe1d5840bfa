/*
 * Assembles a full appliance configuration whose network part is a
 * MultiNetworkInterfaceConfiguration and which also carries a client VPN configuration. The
 * network object is stored twice: once in the base class as an AbstractNetworkConfiguration and
 * once here with its concrete type, so getNetworkConfiguration and getHostname can use the
 * multi-interface API without casting. newDefaultConfiguration builds a complete instance from
 * default sub-configurations and takes only the default hostname from SystemAttributes.
 */
package at.draverel.esl.admin.platform.config;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.network.MultiNetworkInterfaceConfiguration;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.toolkit.InitializationException;

/**
 * Appliance configuration using a {@link MultiNetworkInterfaceConfiguration}.
 *
 */
public class ApplianceConfiguration extends AbstractApplianceConfiguration {

    private final MultiNetworkInterfaceConfiguration networkConfiguration;
    private final ClientVPNConfiguration vpnConfiguration;

    /**
     * Creates a new appliance configuration instance.
     *
     * @param networkConfiguration      multi-interface network configuration
     * @param timesyncConfiguration     timesync configuration
     * @param loggingConfiguration      logging configuration
     * @param webserviceConfiguration   appliance web service configuration
     * @param remoteSupportConfiguration remote support configuration
     * @param serviceLevelConfiguration service level configuration
     * @param trustStoreConfiguration   TrustStores configuration
     * @param vpnConfiguration          VPN client configuration
     */
    public ApplianceConfiguration(final MultiNetworkInterfaceConfiguration networkConfiguration,
                                  final TimesyncConfiguration timesyncConfiguration,
                                  final LoggingConfiguration loggingConfiguration,
                                  final ApplianceWebserviceConfiguration webserviceConfiguration,
                                  final RemoteSupportConfiguration remoteSupportConfiguration,
                                  final ServiceLevelConfiguration serviceLevelConfiguration,
                                  final TrustStoreConfiguration trustStoreConfiguration,
                                  final ClientVPNConfiguration vpnConfiguration) {
        // The network configuration is the first parameter here but the last argument to super.
        // Both references point to the same object, so there is no second copy to keep in sync.
        super(timesyncConfiguration, loggingConfiguration, webserviceConfiguration, remoteSupportConfiguration, serviceLevelConfiguration, trustStoreConfiguration, networkConfiguration);
        this.networkConfiguration = networkConfiguration;
        this.vpnConfiguration = vpnConfiguration;
    }

    /**
     * Every sub-configuration is created fresh with its no-argument constructor. With the shown
     * defaults, logging starts at WARN with the socket appender off, remote support is disabled,
     * and both HTTP and HTTPS are enabled with both web service states set to ENABLED_NORMAL.
     */
    public static ApplianceConfiguration newDefaultConfiguration(final SystemAttributes systemAttributes,
                                                                 final ApplianceConfiguration oldConfiguration) throws InitializationException {
        final MultiNetworkInterfaceConfiguration networkConfiguration = new MultiNetworkInterfaceConfiguration(systemAttributes.getDefaultHostname());
        final TimesyncConfiguration timesyncConfiguration = new TimesyncConfiguration();
        final LoggingConfiguration loggingConfiguration = new LoggingConfiguration();
        final ApplianceWebserviceConfiguration webserviceConfiguraiton = new ApplianceWebserviceConfiguration();
        final RemoteSupportConfiguration remoteSupportConfiguration = new RemoteSupportConfiguration();
        final ServiceLevelConfiguration serviceLevelConfiguration = new ServiceLevelConfiguration();
        final TrustStoreConfiguration trustStoreConfiguration = new TrustStoreConfiguration();
        final ClientVPNConfiguration vpnConfiguration = new ClientVPNConfiguration();
        return new ApplianceConfiguration(networkConfiguration, timesyncConfiguration, loggingConfiguration,
                webserviceConfiguraiton, remoteSupportConfiguration, serviceLevelConfiguration, trustStoreConfiguration, vpnConfiguration);
    }

    /**
     * The narrowing cast happens in AbstractApplianceConfiguration; this override only delegates
     * to it and keeps the narrowed return type.
     */
    @Override
    public ApplianceWebserviceConfiguration getWebserviceConfiguration() {
        return super.getWebserviceConfiguration();
    }

    @Override
    public MultiNetworkInterfaceConfiguration getNetworkConfiguration() {
        return networkConfiguration;
    }

    /**
     * Replaces the null returned by PlatformConfiguration with the VPN configuration given to the
     * constructor.
     */
    @Override
    public ClientVPNConfiguration getClientVPNConfiguration() {
        return vpnConfiguration;
    }

    /**
     * Reads the hostname from the multi-interface network configuration, which
     * newDefaultConfiguration seeds with the default hostname from SystemAttributes.
     */
    @Override
    public String getHostname() {
        return this.networkConfiguration.getHostName();
    }
}
