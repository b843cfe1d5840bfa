/*
 * Adds remote support and service level settings on top of the shared platform configuration, and
 * hands timesync, logging, web service, trust store and network settings up to
 * PlatformConfiguration unchanged. Concrete appliance classes pass their network configuration
 * through this constructor and may keep a more precisely typed reference of their own.
 */
package at.draverel.esl.admin.platform.config;

import at.draverel.esl.admin.platform.config.network.AbstractNetworkConfiguration;

/**
 * Basic appliance configuration, add all services that are common to all appliances,
 * like clock synchronization, logging, TrustStore and web service.
 *
 */
public abstract class AbstractApplianceConfiguration extends PlatformConfiguration {

    private final RemoteSupportConfiguration remoteSupportConfiguration;
    private final ServiceLevelConfiguration serviceLevelConfiguration;

    public AbstractApplianceConfiguration(final TimesyncConfiguration timesyncConfiguration,
                                          final LoggingConfiguration loggingConfiguration,
                                          final ApplianceWebserviceConfiguration webserviceConfiguration,
                                          final RemoteSupportConfiguration remoteSupportConfiguration,
                                          final ServiceLevelConfiguration serviceLevelConfiguration,
                                          final TrustStoreConfiguration trustStoreConfiguration,
                                          final AbstractNetworkConfiguration networkConfiguration) {
        super(timesyncConfiguration, loggingConfiguration, webserviceConfiguration, trustStoreConfiguration, networkConfiguration);
        this.remoteSupportConfiguration = remoteSupportConfiguration;
        this.serviceLevelConfiguration = serviceLevelConfiguration;
    }

    /**
     * The cast cannot fail for a non-null value, because the only web service object ever passed
     * to super is this constructor's ApplianceWebserviceConfiguration parameter, and the base
     * field is final. A null field is returned as null.
     */
    @Override
    public ApplianceWebserviceConfiguration getWebserviceConfiguration() {
        return (ApplianceWebserviceConfiguration) super.getWebserviceConfiguration();
    }

    public RemoteSupportConfiguration getRemoteSupportConfiguration() {
        return remoteSupportConfiguration;
    }

    public ServiceLevelConfiguration getServiceLevelConfiguration() {
        return serviceLevelConfiguration;
    }

}
