/*
 * Holds the configuration shared by all appliance variants. It adds a service-level setting to the
 * platform configuration and narrows the webservice configuration to the appliance type.
 */
package at.draverel.esl.admin.platform.config;

import at.draverel.esl.admin.platform.config.network.AbstractNetworkConfiguration;

/**
 * Class to keep configuration settings for appliances.
 *
 */
public abstract class AbstractApplianceConfiguration extends PlatformConfiguration {

    private final ServiceLevelConfiguration serviceLevelConfiguration;

    public AbstractApplianceConfiguration(TimesyncConfiguration timesyncConfiguration,
        LoggingConfiguration loggingConfiguration,
        ApplianceWebserviceConfiguration webserviceConfiguration,
        ServiceLevelConfiguration serviceLevelConfiguration,
        TrustStoreConfiguration trustStoreConfiguration,
        AbstractNetworkConfiguration networkConfiguration) {
        super(timesyncConfiguration, loggingConfiguration, webserviceConfiguration, trustStoreConfiguration, networkConfiguration);
        this.serviceLevelConfiguration = serviceLevelConfiguration;
    }

    @Override
    public ApplianceWebserviceConfiguration getWebserviceConfiguration() {
        // The cast holds because the constructor only accepts an ApplianceWebserviceConfiguration
        // and passes it to the superclass.
        return (ApplianceWebserviceConfiguration) super.getWebserviceConfiguration();
    }

    /**
     * Returns the {@link at.draverel.esl.admin.platform.config.ServiceLevelConfiguration} of the appliance.
     */
    public ServiceLevelConfiguration getServiceLevelConfiguration() {
        return serviceLevelConfiguration;
    }

}
