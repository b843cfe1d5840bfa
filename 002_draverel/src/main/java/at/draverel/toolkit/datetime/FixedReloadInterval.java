package at.draverel.toolkit.datetime;

import org.joda.time.DateTime;

/**
 * Reload interval based on a fixed number of seconds,
 * e.g. every five minutes
 */
public class FixedReloadInterval implements ReloadInterval {

    private final int reloadSeconds;

    public FixedReloadInterval(final int reloadSeconds) {
        this.reloadSeconds = reloadSeconds;
    }

    @Override
    public long getReloadSleepTimeMillis(final DateTime dateTime) {
        // Multiplying by a long literal keeps large second counts from overflowing int. The passed
        // time is ignored.
        return reloadSeconds * 1000L;
    }

    @Override
    public String toString() {
        return String.format("%d", reloadSeconds);
    }

}
