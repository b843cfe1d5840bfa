/*
 * Holds the timesync, logging, web service, trust store and network configurations the constructor
 * receives, and serves them through the GenericPlatformConfiguration getters. The fields are final
 * and protected, set once in the constructor and handed out as the same objects that were passed
 * in. Subclasses narrow getter return types or supply a VPN configuration by overriding.
 */
package at.draverel.esl.admin.platform.config;

import at.draverel.esl.admin.platform.config.network.AbstractNetworkConfiguration;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;

/**
 * Base configuration class providing common configuration methods.
 *
 */
public abstract class PlatformConfiguration implements GenericPlatformConfiguration {

    protected final TimesyncConfiguration timesyncConfiguration;
    protected final LoggingConfiguration loggingConfiguration;
    protected final WebserviceConfiguration webserviceConfiguration;
    protected final TrustStoreConfiguration trustStoreConfiguration;
    protected final AbstractNetworkConfiguration networkConfiguration;

    /**
     * No argument is checked for null; a null passed here is returned unchanged by the matching
     * getter.
     */
    public PlatformConfiguration(final TimesyncConfiguration timesyncConfiguration, final LoggingConfiguration loggingConfiguration,
                                 final WebserviceConfiguration webserviceConfiguration, final TrustStoreConfiguration trustStoreConfiguration,
                                 final AbstractNetworkConfiguration networkConfiguration) {
        this.timesyncConfiguration = timesyncConfiguration;
        this.loggingConfiguration = loggingConfiguration;
        this.webserviceConfiguration = webserviceConfiguration;
        this.trustStoreConfiguration = trustStoreConfiguration;
        this.networkConfiguration = networkConfiguration;
    }

    @Override
    public TimesyncConfiguration getTimesyncConfiguration() {
        return timesyncConfiguration;
    }

    @Override
    public LoggingConfiguration getLoggingConfiguration() {
        return loggingConfiguration;
    }

    @Override
    public WebserviceConfiguration getWebserviceConfiguration() {
        return webserviceConfiguration;
    }

    @Override
    public TrustStoreConfiguration getTrustStoreConfiguration() {
        return trustStoreConfiguration;
    }

    @Override
    public AbstractNetworkConfiguration getNetworkConfiguration() {
        return networkConfiguration;
    }

    /**
     * Returns null unless a subclass overrides it, as ApplianceConfiguration and
     * ApplianceMiniConfiguration do. Code holding only a GenericPlatformConfiguration should
     * handle null.
     */
    @Override
    public ClientVPNConfiguration getClientVPNConfiguration() {
        return null;
    }

}
