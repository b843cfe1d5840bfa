/*
 * Computes how long to sleep until the next of a fixed set of daily reload times. The constructor
 * copies the times and sorts them by time of day, and only the time-of-day part is compared when
 * searching. getReloadSleepTimeMillis returns the gap to the first time later than the given
 * moment. If no time is later, it targets the earliest time on the following day.
 */
package at.draverel.toolkit.datetime;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class VariableReloadInterval implements ReloadInterval {

    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm");

    /**
     * Orders by milliseconds since midnight and ignores the date. These values stay below
     * 86,400,000, so the subtraction fits in an int.
     */
    private static final Comparator<DateTime> DATETIME_COMPARATOR = new Comparator<DateTime>() {
        @Override
        public int compare(DateTime d1, DateTime d2) {
            return d1.getMillisOfDay() - d2.getMillisOfDay();
        }
    };

    private final List<DateTime> dateTimes;

    public VariableReloadInterval(Collection<DateTime> dateTimes) {
        this.dateTimes = prepareDateTimes(dateTimes);
    }

    /**
     * Copying keeps later changes to the caller's collection from affecting the schedule. Equal
     * times are kept as duplicates.
     */
    private List<DateTime> prepareDateTimes(Collection<DateTime> dateTimesToBePrepared) {
        List<DateTime> list = new ArrayList<>(dateTimesToBePrepared);
        Collections.sort(list, DATETIME_COMPARATOR);
        return list;
    }

    @Override
    public long getReloadSleepTimeMillis(DateTime dateTime) {
        for (DateTime time : dateTimes) {
            // Because the list is sorted, the first strictly later time is the nearest one, and a
            // time equal to the moment is skipped. Example: with times 06:00 and 18:00 at 12:30,
            // the result is 18:00, which is 19,800,000 ms away.
            if (DATETIME_COMPARATOR.compare(time, dateTime) > 0)
                return Math.abs(dateTime.getMillisOfDay() - time.getMillisOfDay());
        }
        // No time left today: sleep until the earliest time on the next day
        DateTime startDate = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), dateTimes.get(0).getHourOfDay(), dateTimes.get(0).getMinuteOfHour()).plusDays(1);
        // Example: at 20:00 with an earliest time of 06:00, the target is 06:00 the next day,
        // 36,000,000 ms later. Subtracting full instants keeps the result positive across
        // midnight.
        return startDate.getMillis() - dateTime.getMillis();
    }

    @Override
    public String toString() {
        // transform returns a lazy view, and the join right after it reads each element once to
        // print the sorted times as HH:mm.
        Collection<String> times = Collections2.transform(dateTimes, new Function<DateTime, String>() {
            @Override
            public String apply(DateTime dateTime) {
                return formatter.print(dateTime);
            }
        });
        return Joiner.on(", ").join(times);
    }

}
