/*
 * Turns a reload setting into an interval. A plain integer becomes a fixed interval in the
 * configured unit, which is seconds by default. Any other text is read as semicolon-separated
 * HH:mm clock times, which form a variable interval.
 */
package at.draverel.toolkit.datetime;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ReloadIntervalFactory {

    private static final String DELIMITER = ";";
    private final DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm");
    private final TimeUnit timeUnit;

    public ReloadIntervalFactory() {
        this(TimeUnit.SECONDS);
    }

    public ReloadIntervalFactory(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public ReloadInterval parseReloadInterval(String input) throws IllegalArgumentException {
        if (input == null || input.isEmpty()) {
            throw new IllegalArgumentException("Empty interval specified");
        }
        try {
            //check if input is a regular interval increment
            int fixedInterval = Integer.parseInt(input);
            // This exception is not caught below, since only NumberFormatException is, so "-5"
            // fails while "30" gives a fixed interval of 30 units.
            if(fixedInterval < 0) {
                throw new IllegalArgumentException("Interval cannot be negative");
            }
            return new FixedReloadInterval(this.timeUnit, fixedInterval);
        } catch (NumberFormatException e) {
            // not a number, parse as a list of fixed times below
        }

        String[] fixedTimes = input.split(DELIMITER);
        // The input ";" splits into an empty array because split drops trailing empty strings, so
        // it ends up here.
        if (fixedTimes.length == 0) {
            throw new IllegalArgumentException(String.format("No time interval specified in %s", input));
        }
        // A set, so "08:00;08:00" yields a single time. Text that is not HH:mm, such as "8am",
        // makes parseDateTime throw IllegalArgumentException.
        Collection<DateTime> dateTimes = new HashSet<>();
        for (String time : fixedTimes) {
            dateTimes.add(formatter.parseDateTime(time));
        }
        return new VariableReloadInterval(dateTimes);
    }
}
