/*
 * Immutable discovery-broadcast settings: an enabled flag, an interval in minutes and a port. The
 * defaults are enabled, 2 minutes and the system default port, and toProperties exports them as
 * string properties.
 */
package at.draverel.esl.admin.platform.config.accesspoint;

import at.draverel.esl.core.ESLSystemDefaults;

import java.util.Properties;

public class BroadcastConfiguration
{
    /**
     * Not final, so reassigning it changes the interval used by the no-argument and one-argument
     * constructors from then on.
     */
    public static int DEFAULT_DISCOVERY_BROADCAST_INTERVAL_IN_MINUTES = 2;

    private final boolean broadcastEnabled;
    private final int timeIntervalInMinutes;
    private final int broadcastPort;

    public BroadcastConfiguration()
    {
        this(true);
    }

    public BroadcastConfiguration(boolean broadcastEnabled)
    {
        this( broadcastEnabled, DEFAULT_DISCOVERY_BROADCAST_INTERVAL_IN_MINUTES, ESLSystemDefaults.DEFAULT_DISCOVERY_BROADCAST_PORT );
    }

    public BroadcastConfiguration( final boolean broadcastEnabled, final int timeIntervalInMinutes, final int broadcastPort )
    {
        this.broadcastEnabled = broadcastEnabled;
        this.timeIntervalInMinutes = timeIntervalInMinutes;
        this.broadcastPort = broadcastPort;
    }

    public int getTimeIntervalInMinutes()
    {
        return timeIntervalInMinutes;
    }

    public boolean isBroadcastEnabled()
    {
        return broadcastEnabled;
    }

    public int getBroadcastPort()
    {
        return broadcastPort;
    }

    /**
     * Creates a new Properties on each call with the keys timeIntervalInMinutes, broadcastEnabled
     * and port; the defaults give "2", "true" and the default port as strings.
     */
    public Properties toProperties()
    {
        final Properties properties = new Properties();
        properties.setProperty("timeIntervalInMinutes", String.valueOf(timeIntervalInMinutes));
        properties.setProperty("broadcastEnabled", Boolean.toString(broadcastEnabled));
        properties.setProperty("port", String.valueOf(broadcastPort));

        return properties;
    }
}
