package at.draverel.esl.admin.platform.config;

import at.draverel.esl.admin.platform.config.network.AbstractNetworkConfiguration;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;

/**
 * Platform configuration including platform specific options like
 * network configuration.
 *
 */
public interface GenericPlatformConfiguration {

    /**
     * Returns the general timesync configuration.
     *
     * @return timesync configuration
     */
    public TimesyncConfiguration getTimesyncConfiguration();

    /**
     * Returns the general logging configuration including log level and socket appender information.
     *
     * @return logging configuration
     */
    public LoggingConfiguration getLoggingConfiguration();

    /**
     * Returns the general webservice configuration including the port information.
     *
     * @return web service configuration including ports
     */
    public WebserviceConfiguration getWebserviceConfiguration();

    /**
     * Returns the TrustStore configuration.
     *
     * @return trust store configuration
     */
    public TrustStoreConfiguration getTrustStoreConfiguration();

    /**
     * Returns the hostname of this server.
     * @return hostname
     */
    public String getHostname();

    /**
     * Returns the network configuration.
     * @return network configuration
     */
    public AbstractNetworkConfiguration getNetworkConfiguration();

    /**
     * Returns the VPN client configuration.
     * @return VPN client configuration
     */
    public ClientVPNConfiguration getClientVPNConfiguration();

}
