/*
 * Turns a configuration string into a ReloadInterval: a whole number becomes a fixed interval of
 * that many seconds, and anything else is split on semicolons into HH:mm times of day.
 */
package at.draverel.toolkit.datetime;

import java.util.Collection;
import java.util.HashSet;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ReloadIntervalFactory {
    private final static String DELIMITER = ";";
    private final DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm");

    public ReloadInterval parseReloadInterval(final String input) throws IllegalArgumentException {
        if (input == null || input.isEmpty()) {
            throw new IllegalArgumentException("Empty interval specified");
        }
        try {
            final int fixedInterval = Integer.parseInt(input);
            // This IllegalArgumentException is not a NumberFormatException, so it reaches the
            // caller instead of falling into the times-of-day branch.
            if (fixedInterval < 0) {
                throw new IllegalArgumentException("Interval cannot be negative");
            }
            return new FixedReloadInterval(fixedInterval);
        } catch (final NumberFormatException exc) {
            // not a number, so treat the input as a list of times of day
            final String[] splitted = input.split(DELIMITER);
            // Input made only of delimiters, e.g. ";;", splits into zero pieces because trailing
            // empty strings are dropped.
            if (splitted.length == 0) {
                throw new IllegalArgumentException(String.format("No time interval specified in %s", input));
            }
            // A set, so a time listed twice, e.g. "08:00;08:00", is kept once.
            final Collection<DateTime> dateTimes = new HashSet<>();
            for (final String time : splitted) {
                dateTimes.add(formatter.parseDateTime(time));
            }
            return new VariableReloadInterval(dateTimes);
        }
    }
}
