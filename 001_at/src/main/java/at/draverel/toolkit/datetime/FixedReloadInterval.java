/*
 * A ReloadInterval that ignores the given time and always sleeps the same span: duration converted
 * by timeUnit, so SECONDS and 30 give 30000 ms, printed as "30 SECONDS".
 */
package at.draverel.toolkit.datetime;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class FixedReloadInterval implements ReloadInterval {

    private final int duration;
    private final TimeUnit timeUnit;

    public FixedReloadInterval(TimeUnit timeUnit, int duration) {
        this.timeUnit = timeUnit;
        this.duration = duration;
    }

    @Override
    public long getReloadSleepTimeMillis(DateTime dateTime) {
        return timeUnit.toMillis(duration);
    }

    @Override
    public String toString() {
        return String.format("%d %s", duration, timeUnit.name());
    }

}
