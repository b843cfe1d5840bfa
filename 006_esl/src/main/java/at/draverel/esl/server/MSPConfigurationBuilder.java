/*
 * Builds MSP connection settings from static Config values for two roles, access point and server.
 * Both factory methods share the relay host lookup and differ only in which enabled flag they
 * pass, so every other setting is identical for both roles.
 */
package at.draverel.esl.server;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.msp.MSPConfiguration;

public class MSPConfigurationBuilder {

    public static MSPConfiguration createMSPConfigurationForAccessPoint(EnvironmentProperties environment) {
        return new MSPConfiguration(getMspRelayHost(environment),
                Config.getMspRelayPort(),
                Config.getMspUser(),
                Config.getMspPassword(),
                Config.getMspDiscoveryPath(),
                Config.getMspUploadIntervalInMinutes(),
                Config.isMspIntegrationEnabledOnAccessPoint());
    }

    public static MSPConfiguration createMSPConfigurationForServer(EnvironmentProperties environment) {
        return new MSPConfiguration(
                getMspRelayHost(environment),
                Config.getMspRelayPort(),
                Config.getMspUser(),
                Config.getMspPassword(),
                Config.getMspDiscoveryPath(),
                Config.getMspUploadIntervalInMinutes(),
                Config.isMspIntegrationEnabledOnServer());
    }

    /**
     * Uses the environment's IP address as the relay host when the config flag is set, otherwise
     * the configured relay host; environment is only dereferenced in the first case.
     */
    public static String getMspRelayHost(EnvironmentProperties environment) {
        return Config.isMspUseServerHostAsRelayHost() ? environment.getIPAddress()
                : Config.getMspRelayHost();
    }
}
