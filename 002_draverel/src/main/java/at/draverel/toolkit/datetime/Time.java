/*
 * Holds a time of day, taken from the hour and minute of a DateTime, and places it on a given
 * date, or on the following date when that moment is already past.
 */
package at.draverel.toolkit.datetime;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Time {

    private final DateTime time;
    private DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
    private DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");

    public Time(DateTime time) {
        this.time = time;
    }

    /**
     * Builds a year-month-day hour:minute string from the argument's date and the stored hour and
     * minute, then parses it back, so seconds and milliseconds come out as zero.
     */
    public DateTime getDateTime(DateTime dateTime) {
        return DateTime.parse(String.format("%s-%s-%s %s:%s",
                dateTime.year().getAsString(),
                dateTime.monthOfYear().getAsString(),
                dateTime.dayOfMonth().getAsString(),
                time.hourOfDay().getAsString(),
                time.minuteOfHour().getAsString()), dateTimeFormatter);
    }

    public DateTime getNextDateTime(DateTime dateTime) {
        DateTime nextDateTime = getDateTime(dateTime);
        // Example: with a stored time of 08:00 and a call today at 09:15, today at 08:00 is before
        // now, so tomorrow at 08:00 is returned.
        if (nextDateTime.isBefore(DateTime.now())) return nextDateTime.plusDays(1);
        return nextDateTime;
    }

    @Override
    public String toString() {
        return time.toString(timeFormatter);
    }

    public DateTime getTime() {
        return time;
    }

}
