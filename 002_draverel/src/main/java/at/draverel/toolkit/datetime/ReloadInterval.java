package at.draverel.toolkit.datetime;

import org.joda.time.DateTime;

/**
 * Interface for reload strategy,
 * e.g. reload on defined times or reload in a fixed interval.
 */
public interface ReloadInterval {

    /**
     * returns the time that the corresponding <code>Thread</code> should wait in milliseconds
     *
     * @param dateTime - used for calculation of reload strategy,
     *                 e.g. sleep time until next reload interval in case of reload on defined times
     * @return the time that the corresponding <code>Thread</code> should wait in milliseconds
     */
    public long getReloadSleepTimeMillis(final DateTime dateTime);

}
