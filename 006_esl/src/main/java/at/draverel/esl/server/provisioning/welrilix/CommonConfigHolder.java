/*
 * Fills the common access point configuration fields from the global Config and the environment
 * properties when constructed. Time sync, broadcast, logging and MSP values are copied straight
 * across. The thin mode block then derives outbound mode and the controller address and port from
 * the thinModeEnabled argument and the SSL setting. USE_OUTBOUND_MODE, APC_ADDRESS and APC_PORT
 * end up set on every path, with an empty address and port -1 when no controller connection
 * applies.
 */
package at.draverel.esl.server.provisioning.welrilix;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.server.MSPConfigurationBuilder;
import at.draverel.esl.server.provisioning.field.BaseConfigHolder;

public class CommonConfigHolder extends BaseConfigHolder {

    CommonConfigHolder(EnvironmentProperties environmentProperties, boolean thinModeEnabled) {
        // Passes the full CommonFields list; each set call below uses one of its entries.
        super(CommonFields.FIELDS);

        set(CommonFields.TIME_SYNC_ENABLED, Config.isTimesyncEnabled());
        set(CommonFields.TIME_SERVER, Config.getTimeServer());
        set(CommonFields.TIME_SYNC_UPDATE_INTERVAL_IN_MINUTES, Config.getTimesyncUpdateIntervalInMinutes());

        set(CommonFields.BROADCAST_ENABLED, Config.isBroadcastEnabled());
        set(CommonFields.BROADCAST_INTERVAL_IN_MIUTES, Config.getBroadcastIntervalInMinutes());
        set(CommonFields.BROADCAST_PORT, Config.getBroadcastPort());

        set(CommonFields.LOG_LEVEL, Config.getLogLevel());
        set(CommonFields.LOG_REMOTE_ENABLED, Config.isLogSocketAppenderEnabled());
        set(CommonFields.LOG_REMOTE_ADDRESS, Config.getLogSocketAppenderRemoteAddress());
        set(CommonFields.LOG_REMOTE_PORT, Config.getLogSocketAppenderPort());

        set(CommonFields.MSP_RELAY_HOST, MSPConfigurationBuilder.getMspRelayHost(environmentProperties));
        set(CommonFields.MSP_RELAY_PORT, Config.getMspRelayPort());
        set(CommonFields.MSP_USER, Config.getMspUser());
        set(CommonFields.MSP_PASSWORD, Config.getMspPassword());
        set(CommonFields.MSP_DISCOVERY_PATH, Config.getMspDiscoveryPath());
        set(CommonFields.MSP_UPLOAD_INTERVAL_IN_MINUTES, Config.getMspUploadIntervalInMinutes());
        set(CommonFields.MSP_ENABLED, Config.isMspIntegrationEnabledOnAccessPoint());

        set(CommonFields.USE_THIN_MODE, thinModeEnabled);
        // The SSL flag is written whatever the thin mode is, and it also selects which controller
        // port is read below.
        boolean useThinSsl = Config.isAccessPointSsl();
        set(CommonFields.USE_THIN_SSL, useThinSsl);

        if (thinModeEnabled) {
            boolean outboundMode = Config.isAccessPointThinUseOutboundMode();

            set(CommonFields.USE_OUTBOUND_MODE, outboundMode);
            // Only outbound mode carries a real controller address and port.
            if (outboundMode) {
                set(CommonFields.APC_ADDRESS, Config.getAccessPointThinControllerAddress());

                int port = -1;

                // fall back to the default controller ports if none is configured
                if (useThinSsl) {
                    // Any negative configured port triggers the fallback. For example, with TLS on
                    // and a TLS port of -1 the result is 7354; with TLS off and a plain port of -1
                    // it is 7353.
                    port = Config.getAccessPointThinControllerTLSPort();
                    if (port < 0) {
                        port = 7354;
                    }
                } else {
                    port = Config.getAccessPointThinControllerPort();
                    if (port < 0) {
                        port = 7353;
                    }
                }

                set(CommonFields.APC_PORT, port);
            } else {
                set(CommonFields.APC_ADDRESS, "");
                set(CommonFields.APC_PORT, -1);
            }
        } else {
            set(CommonFields.USE_OUTBOUND_MODE, false);
            set(CommonFields.APC_ADDRESS, "");
            set(CommonFields.APC_PORT, -1);
        }
    }

}
