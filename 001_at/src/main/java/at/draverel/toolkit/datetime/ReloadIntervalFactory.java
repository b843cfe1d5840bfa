/*
 * Turns a text setting into a ReloadInterval: a plain integer becomes a FixedReloadInterval in the
 * factory's time unit (SECONDS by default), and anything else becomes a VariableReloadInterval
 * built from ;-separated HH:mm times.
 */
package at.draverel.toolkit.datetime;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ReloadIntervalFactory {

    private final static String DELIMITER = ";";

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
            int fixedInterval = Integer.parseInt(input);
            // This IllegalArgumentException is not a NumberFormatException, so it escapes the
            // catch below instead of falling through to time parsing.
            if (fixedInterval < 0) {
                throw new IllegalArgumentException("Interval cannot be negative");
            }
            return new FixedReloadInterval(timeUnit, fixedInterval);
        } catch (NumberFormatException exc) {
            // "06:00;18:30" yields two times, while ";" splits to an empty array because trailing
            // empty strings are dropped. An unparsable piece makes parseDateTime throw
            // IllegalArgumentException, and the HashSet drops repeated times.
            String[] splitted = input.split(DELIMITER);
            if (splitted.length == 0) {
                throw new IllegalArgumentException(String.format("No time interval specified in %s", input));
            }
            Collection<DateTime> dateTimes = new HashSet<>();
            for (String time : splitted) {
                dateTimes.add(formatter.parseDateTime(time));
            }
            return new VariableReloadInterval(dateTimes);
        }
    }

}
