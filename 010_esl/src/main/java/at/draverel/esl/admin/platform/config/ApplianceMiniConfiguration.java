package at.draverel.esl.admin.platform.config;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;

/**
 * Class to keep configuration settings for appliances.
 *
 */
public class ApplianceMiniConfiguration extends AbstractApplianceConfiguration {

    /**
     * Only this configuration has a low frequency driver section. ApplianceConfiguration has none.
     */
    private final LowFrequencyDriverConfiguration lowFrequencyDriverConfiguration;

    private final NetworkConfiguration networkConfiguration;

    private final ClientVPNConfiguration vpnConfiguration;

    /**
     * The parameter order differs from ApplianceConfiguration: network and low frequency driver
     * follow the webservice configuration here. Callers that build both kinds must not reuse one
     * argument list.
     */
    public ApplianceMiniConfiguration(TimesyncConfiguration timesyncConfiguration,
            LoggingConfiguration loggingConfiguration, ApplianceWebserviceConfiguration webserviceConfiguration,
                                      NetworkConfiguration networkConfiguration, LowFrequencyDriverConfiguration lowFrequencyDriverConfiguration,
                                      ServiceLevelConfiguration serviceLevelConfiguration,
                                      TrustStoreConfiguration trustStoreConfiguration, ClientVPNConfiguration vpnConfiguration){
        // The same network instance goes to the parent and to the typed field below, so both
        // getters return the same object.
        super(timesyncConfiguration, loggingConfiguration, webserviceConfiguration, serviceLevelConfiguration, trustStoreConfiguration, networkConfiguration);

        this.networkConfiguration = networkConfiguration;
        this.lowFrequencyDriverConfiguration = lowFrequencyDriverConfiguration;
        this.vpnConfiguration = vpnConfiguration;
    }

    public LowFrequencyDriverConfiguration getLowFrequencyDriverConfiguration() {
        return lowFrequencyDriverConfiguration;
    }

    @Override
    public NetworkConfiguration getNetworkConfiguration() {
        return networkConfiguration;
    }

    /**
     * Creates a default appliance mini configuration based on the {@link SystemAttributes}.
     * @param systemAttributes the {@link SystemAttributes} to use as base for the default configuration
     * @param oldConfiguration the previously used appliance mini configuration will be ignored by the default configuration creation function of appliances
     * @return a new instance of the default appliance mini configuration based on the system attributes parameter
     */
    public static ApplianceMiniConfiguration newDefaultConfiguration(SystemAttributes systemAttributes, ApplianceMiniConfiguration oldConfiguration) {
        // A single-interface NetworkConfiguration is used, unlike the multi-interface one in
        // ApplianceConfiguration. Apart from the default hostname, oldConfiguration and all other
        // inputs are ignored, so every other section is a fresh default. Unlike
        // ApplianceConfiguration, this factory declares no InitializationException.
        NetworkConfiguration networkConfiguration = new NetworkConfiguration(systemAttributes.getDefaultHostname());
        TimesyncConfiguration timesyncConfiguration = new TimesyncConfiguration();
        LoggingConfiguration loggingConfiguration = new LoggingConfiguration();
        LowFrequencyDriverConfiguration lfConfiguration = new LowFrequencyDriverConfiguration();
        ApplianceWebserviceConfiguration webserviceConfiguraiton = new ApplianceWebserviceConfiguration();
        ServiceLevelConfiguration serviceLevelConfiguration = new ServiceLevelConfiguration();
        TrustStoreConfiguration trustStoreConfiguration = new TrustStoreConfiguration();
        ClientVPNConfiguration vpnConfiguration = new ClientVPNConfiguration();

        return new ApplianceMiniConfiguration(timesyncConfiguration, loggingConfiguration, webserviceConfiguraiton,
            networkConfiguration, lfConfiguration, serviceLevelConfiguration, trustStoreConfiguration, vpnConfiguration);
    }

    @Override
    public String getHostname() {
        return networkConfiguration.getHostName();
    }

    @Override
    public ClientVPNConfiguration getClientVPNConfiguration() {
        return vpnConfiguration;
    }
}
