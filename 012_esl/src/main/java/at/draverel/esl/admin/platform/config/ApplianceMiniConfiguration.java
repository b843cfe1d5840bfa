/*
 * Assembles the appliance mini configuration: a single-interface NetworkConfiguration, a
 * low-frequency driver flag and a client VPN configuration, on top of the common appliance
 * settings. As in the full appliance variant, the network object goes to the base class and is
 * also kept here with its concrete type, so getNetworkConfiguration and getHostname need no cast.
 * newDefaultConfiguration builds an instance from default sub-configurations and takes only the
 * default hostname from SystemAttributes.
 */
package at.draverel.esl.admin.platform.config;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;

/**
 * Appliance mini configuration using a single {@link NetworkConfiguration}.
 *
 */
public class ApplianceMiniConfiguration extends AbstractApplianceConfiguration {

    private final LowFrequencyDriverConfiguration lowFrequencyDriverConfiguration;
    private final NetworkConfiguration networkConfiguration;
    private final ClientVPNConfiguration vpnConfiguration;

    /**
     * Creates a new appliance mini configuration instance.
     *
     * @param timesyncConfiguration     timesync configuration
     * @param loggingConfiguration      logging configuration
     * @param webserviceConfiguration   appliance web service configuration
     * @param networkConfiguration      network configuration
     * @param lowFrequencyDriverConfiguration low frequency driver configuration
     * @param remoteSupportConfiguration remote support configuration
     * @param serviceLevelConfiguration service level configuration
     * @param trustStoreConfiguration   TrustStores configuration
     * @param vpnConfiguration          VPN client configuration
     */
    public ApplianceMiniConfiguration(final TimesyncConfiguration timesyncConfiguration,
                                      final LoggingConfiguration loggingConfiguration,
                                      final ApplianceWebserviceConfiguration webserviceConfiguration,
                                      final NetworkConfiguration networkConfiguration,
                                      final LowFrequencyDriverConfiguration lowFrequencyDriverConfiguration,
                                      final RemoteSupportConfiguration remoteSupportConfiguration,
                                      final ServiceLevelConfiguration serviceLevelConfiguration,
                                      final TrustStoreConfiguration trustStoreConfiguration,
                                      final ClientVPNConfiguration vpnConfiguration) {
        // The parameter order differs from the superclass: the network configuration is fourth
        // here and last in super. The low-frequency driver setting is kept only in this class.
        super(timesyncConfiguration, loggingConfiguration, webserviceConfiguration, remoteSupportConfiguration, serviceLevelConfiguration, trustStoreConfiguration, networkConfiguration);
        this.networkConfiguration = networkConfiguration;
        this.lowFrequencyDriverConfiguration = lowFrequencyDriverConfiguration;
        this.vpnConfiguration = vpnConfiguration;
    }

    public LowFrequencyDriverConfiguration getLowFrequencyDriverConfiguration() {
        return lowFrequencyDriverConfiguration;
    }

    /**
     * Covariant override that returns the same object the base class holds, typed as the
     * single-interface NetworkConfiguration.
     */
    @Override
    public NetworkConfiguration getNetworkConfiguration() {
        return networkConfiguration;
    }

    /**
     * Unlike ApplianceConfiguration.newDefaultConfiguration, this declares no checked exception.
     * The shown constructors give these defaults: the low-frequency driver is disabled, remote
     * support is disabled, logging is WARN without a socket appender, and the web service has HTTP
     * and HTTPS enabled with both states ENABLED_NORMAL.
     */
    public static ApplianceMiniConfiguration newDefaultConfiguration(final SystemAttributes systemAttributes,
                                                                     final ApplianceMiniConfiguration oldConfiguration) {
        final NetworkConfiguration networkConfiguration = new NetworkConfiguration(systemAttributes.getDefaultHostname());
        final TimesyncConfiguration timesyncConfiguration = new TimesyncConfiguration();
        final LoggingConfiguration loggingConfiguration = new LoggingConfiguration();
        final LowFrequencyDriverConfiguration lfConfiguration = new LowFrequencyDriverConfiguration();
        final ApplianceWebserviceConfiguration webserviceConfiguraiton = new ApplianceWebserviceConfiguration();
        final RemoteSupportConfiguration remoteSupportConfiguration = new RemoteSupportConfiguration();
        final ServiceLevelConfiguration serviceLevelConfiguration = new ServiceLevelConfiguration();
        final TrustStoreConfiguration trustStoreConfiguration = new TrustStoreConfiguration();
        final ClientVPNConfiguration vpnConfiguration = new ClientVPNConfiguration();
        // The argument order follows this class's constructor, with the network fourth, not
        // ApplianceConfiguration's, where the network comes first. Every parameter type is
        // distinct, so a misordered call does not compile.
        return new ApplianceMiniConfiguration(timesyncConfiguration, loggingConfiguration, webserviceConfiguraiton, networkConfiguration,
                lfConfiguration, remoteSupportConfiguration, serviceLevelConfiguration, trustStoreConfiguration, vpnConfiguration);
    }

    /**
     * The hostname comes from the single network configuration, which newDefaultConfiguration
     * seeds with the default hostname from SystemAttributes.
     */
    @Override
    public String getHostname() {
        return this.networkConfiguration.getHostName();
    }

    @Override
    public ClientVPNConfiguration getClientVPNConfiguration() {
        return vpnConfiguration;
    }
}
