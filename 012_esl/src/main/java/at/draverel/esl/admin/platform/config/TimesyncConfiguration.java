package at.draverel.esl.admin.platform.config;

/**
 * Contains the current time synchronization settings.
 *
 */
public class TimesyncConfiguration
{

    /**
     * The default time server.
     */
    public static final String DEFAULT_TIMESERVER = "pool.ntp.org";

    /**
     * The default time update interval in minutes.
     */
    public static final int DEFAULT_UPDATE_INTERVAL_MINUTES = 60;

    /**
     * Contains the timeserver name to be used by the access point
     */
    private String timeServer;

    /**
     * Is time synchronisation enabled? ({@code true} enabled, {@code false} disabled)
     */
    private boolean enabled;

    /**
     * Contains the update interval in minutes
     */
    private int updateIntervalInMinutes;

    /**
     * Creates a new instance with the default values.
     * The service is disabled by default and the default time sync interval is 60 minutes.
     *
     * @see {@link TimesyncConfiguration#DEFAULT_TIMESERVER}
     * @see {@link TimesyncConfiguration#DEFAULT_UPDATE_INTERVAL_MINUTES}
     */
    public TimesyncConfiguration()
    {
        // Synchronisation starts disabled, but the server and interval still get their defaults. A
        // later switch to enabled then has usable values.
        this( false, DEFAULT_TIMESERVER, DEFAULT_UPDATE_INTERVAL_MINUTES );
    }

    /**
     * Creates a new instance with the given values as the configuration.
     *
     * @param enabled                 - enable or disable the service
     * @param timeServer              - the name of the timeserver to be used.
     * @param updateIntervalInMinutes - the interval how often the computer time will be synchronized with the timeserver.
     */
    public TimesyncConfiguration( final boolean enabled, final String timeServer, final int updateIntervalInMinutes )
    {
        super();
        this.enabled = enabled;
        this.timeServer = timeServer;
        // No validation: a null server or a zero or negative interval is stored as given.
        this.updateIntervalInMinutes = updateIntervalInMinutes;
    }

    /**
     * Gets the name of the time server used by the access point.
     *
     * @return the time server used.
     */
    public String getTimeServer()
    {
        return timeServer;
    }


    /**
     * Is time synchronisation enabled? ({@code true} enabled, {@code false} disabled)
     *
     * @return whether time synchronisation is enabled.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Gets the time synchronization update interval in minutes.
     *
     * @return the update interval in minutes
     */
    public int getUpdateInterval()
    {
        // The value is in minutes even though the getter name omits the unit.
        return updateIntervalInMinutes;
    }

}
