/*
 * Assembles the full settings object for one access point from seven sub-configurations:
 * auto-configuration, wireless, network, time sync, MSP, broadcast and logging. The two static
 * factories build every part with its no-argument constructor and set auto-configuration to
 * ENABLED. They differ only in the network part: the id-taking variant builds it through
 * newDefaultNetworkConfiguration, so it carries a hostname derived from the access point id. Both
 * network helpers use the private hostname builder, so every generated hostname has the form
 * ap-<id>. After construction the object only hands out the references it was given.
 */
package at.draverel.esl.admin;

import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.msp.MSPConfiguration;

/**
 * The fields are final, so the part objects an instance refers to are fixed at construction;
 * nothing here copies or checks them.
 */
public class AccessPointConfiguration {

    private final AutoConfiguration autoConfiguration;
    private final WirelessConfiguration wirelessConfiguration;
    private final NetworkConfiguration networkConfiguration;
    private final TimesyncConfiguration timesyncConfiguration;
    private final MSPConfiguration mspConfiguration;
    private final BroadcastConfiguration broadcastConfiguration;
    private final LoggingConfiguration loggingConfiguration;

    /**
     * Default without an id: the network part comes from NetworkConfiguration's no-argument
     * constructor, so this method sets no ap-<id> hostname.
     */
    public static AccessPointConfiguration newDefaultConfiguration() {
        final AutoConfiguration autoConfiguration = AutoConfiguration.ENABLED;
        final WirelessConfiguration wirelessConfiguration = new WirelessConfiguration();
        final NetworkConfiguration networkConfiguration = new NetworkConfiguration();
        final TimesyncConfiguration timesyncConfiguration = new TimesyncConfiguration();
        final MSPConfiguration mspConfiguration = new MSPConfiguration();
        final BroadcastConfiguration broadcastConfiguration = new BroadcastConfiguration();
        final LoggingConfiguration loggingConfiguration = new LoggingConfiguration();

        return new AccessPointConfiguration(autoConfiguration,
                wirelessConfiguration,
                networkConfiguration,
                timesyncConfiguration,
                mspConfiguration,
                broadcastConfiguration,
                loggingConfiguration);
    }

    public static AccessPointConfiguration newDefaultConfiguration(int accessPointId) {
        final AutoConfiguration autoConfiguration = AutoConfiguration.ENABLED;
        final WirelessConfiguration wirelessConfiguration = new WirelessConfiguration();
        // This is the only difference from the no-argument factory: the hostname is generated from
        // the id, so id 12 gives "ap-12".
        final NetworkConfiguration networkConfiguration = newDefaultNetworkConfiguration(accessPointId);
        final TimesyncConfiguration timesyncConfiguration = new TimesyncConfiguration();
        final MSPConfiguration mspConfiguration = new MSPConfiguration();
        final BroadcastConfiguration broadcastConfiguration = new BroadcastConfiguration();
        final LoggingConfiguration loggingConfiguration = new LoggingConfiguration();

        return new AccessPointConfiguration(autoConfiguration,
                wirelessConfiguration,
                networkConfiguration,
                timesyncConfiguration,
                mspConfiguration,
                broadcastConfiguration,
                loggingConfiguration);
    }

    public static NetworkConfiguration newDefaultNetworkConfiguration(int accessPointId) {
        return new NetworkConfiguration(newDefaultHostName(accessPointId));
    }

    /**
     * Passes both the id-derived hostname and the given configuration to the NetworkConfiguration
     * constructor, which decides how the two are combined.
     */
    public static NetworkConfiguration newNetworkConfiguration(int accessPointId, NetworkConfiguration networkConfiguration) {
        return new NetworkConfiguration(newDefaultHostName(accessPointId), networkConfiguration);
    }

    private static String newDefaultHostName(int accessPointId) {
        // %s formats the boxed int as its decimal text, so 5 gives "ap-5" and -3 gives "ap--3"; no
        // range check is made.
        return String.format("ap-%s", accessPointId);
    }

    /**
     * There are no null checks, so any argument may be null and the matching getter then returns
     * null.
     */
    public AccessPointConfiguration(AutoConfiguration autoConfiguration,
                                    WirelessConfiguration wirelessConfiguration,
                                    NetworkConfiguration networkConfiguration,
                                    TimesyncConfiguration timesyncConfiguration,
                                    MSPConfiguration mspConfiguration,
                                    BroadcastConfiguration broadcastConfiguration,
                                    LoggingConfiguration loggingConfiguration) {
        this.autoConfiguration = autoConfiguration;
        this.wirelessConfiguration = wirelessConfiguration;
        this.networkConfiguration = networkConfiguration;
        this.timesyncConfiguration = timesyncConfiguration;
        this.mspConfiguration = mspConfiguration;
        this.broadcastConfiguration = broadcastConfiguration;
        this.loggingConfiguration = loggingConfiguration;
    }

    public AutoConfiguration getAutoConfiguration() {
        return autoConfiguration;
    }

    public WirelessConfiguration getWirelessConfiguration() {
        return wirelessConfiguration;
    }

    public NetworkConfiguration getNetworkConfiguration() {
        return networkConfiguration;
    }

    public TimesyncConfiguration getTimesyncConfiguration() {
        return timesyncConfiguration;
    }

    public MSPConfiguration getMSPConfiguration() {
        return mspConfiguration;
    }

    public BroadcastConfiguration getBroadcastConfiguration() {
        return broadcastConfiguration;
    }

    public LoggingConfiguration getLoggingConfiguration() {
        return loggingConfiguration;
    }
}
