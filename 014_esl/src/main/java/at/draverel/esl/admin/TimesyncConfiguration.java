/*
 * Holds time synchronization settings that are set once through a constructor and only read
 * afterwards; the default is disabled, with pool.ntp.org as the server and a 60-minute interval.
 */
package at.draverel.esl.admin;

public class TimesyncConfiguration
{

    public static final String DEFAULT_TIMESERVER              = "pool.ntp.org";
    public static final int    DEFAULT_UPDATE_INTERVAL_MINUTES = 60;

    private String             timeServer;
    private boolean            enabled;
    private int                updateIntervalInMinutes;

    public TimesyncConfiguration() {
        this(false, DEFAULT_TIMESERVER, DEFAULT_UPDATE_INTERVAL_MINUTES);
    }

    public TimesyncConfiguration(boolean enabled, String timeServer, int updateIntervalInMinutes) {
        this.enabled = enabled;
        this.timeServer = timeServer;
        this.updateIntervalInMinutes = updateIntervalInMinutes;
    }

    public String getTimeServer() {
        return timeServer;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The value is in minutes; the form validator limits interval fields to 1..525600.
     */
    public int getUpdateInterval() {
        return updateIntervalInMinutes;
    }

}
