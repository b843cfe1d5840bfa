package at.draverel.esl.admin.platform.config;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.network.MultiNetworkInterfaceConfiguration;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.toolkit.InitializationException;

/**
 * Class to keep configuration settings for appliances.
 *
 */
public class ApplianceConfiguration extends AbstractApplianceConfiguration {

    /**
     * Also passed to the parent as its general network type. This field keeps the multi-interface
     * type, so getNetworkConfiguration needs no cast.
     */
    private final MultiNetworkInterfaceConfiguration networkConfiguration;
    private final ClientVPNConfiguration vpnConfiguration;

    public ApplianceConfiguration(MultiNetworkInterfaceConfiguration networkConfiguration,
        TimesyncConfiguration timesyncConfiguration, LoggingConfiguration loggingConfiguration, ApplianceWebserviceConfiguration webserviceConfiguration,
        ServiceLevelConfiguration serviceLevelConfiguration,
        TrustStoreConfiguration trustStoreConfiguration, ClientVPNConfiguration vpnConfiguration) {
        // The parent takes the network configuration last, while this constructor takes it first.
        // Arguments of distinct types keep a reordering from compiling silently.
        super(timesyncConfiguration, loggingConfiguration, webserviceConfiguration, serviceLevelConfiguration, trustStoreConfiguration, networkConfiguration);

        this.networkConfiguration = networkConfiguration;
        this.vpnConfiguration = vpnConfiguration;
    }

    /**
     * Creates a default appliance configuration based on the {@link SystemAttributes}.
     * @param systemAttributes the {@link SystemAttributes} to use as base for the default configuration
     * @param oldConfiguration the previously used appliance configuration will be ignored by the default configuration creation function of appliances
     * @return a new instance of the default appliance configuration based on the system attributes parameter
     */
    public static ApplianceConfiguration newDefaultConfiguration(SystemAttributes systemAttributes, ApplianceConfiguration oldConfiguration) throws InitializationException {
        // The hostname is the only value taken from the system attributes. ID 42 gives "ap-42",
        // otherwise "vendor-ap". oldConfiguration is ignored, so every other setting starts from
        // its defaults.
        MultiNetworkInterfaceConfiguration networkConfiguration = new MultiNetworkInterfaceConfiguration(systemAttributes.getDefaultHostname());
        TimesyncConfiguration timesyncConfiguration = new TimesyncConfiguration();
        LoggingConfiguration loggingConfiguration = new LoggingConfiguration();
        ApplianceWebserviceConfiguration webserviceConfiguraiton = new ApplianceWebserviceConfiguration();
        ServiceLevelConfiguration serviceLevelConfiguration = new ServiceLevelConfiguration();
        TrustStoreConfiguration trustStoreConfiguration = new TrustStoreConfiguration();
        ClientVPNConfiguration vpnConfiguration = new ClientVPNConfiguration();

        return new ApplianceConfiguration(networkConfiguration, timesyncConfiguration, loggingConfiguration,
            webserviceConfiguraiton, serviceLevelConfiguration, trustStoreConfiguration, vpnConfiguration);
    }

    @Override
    public ApplianceWebserviceConfiguration getWebserviceConfiguration() {
        return super.getWebserviceConfiguration();
    }

    @Override
    public MultiNetworkInterfaceConfiguration getNetworkConfiguration() {
        return networkConfiguration;
    }

    @Override
    public ClientVPNConfiguration getClientVPNConfiguration() {
        return vpnConfiguration;
    }

    @Override
    public String getHostname() {
        // The hostname comes from the network configuration, so a later change there shows up
        // here.
        return networkConfiguration.getHostName();
    }
}
