/*
 * Wraps a java.util.TimeZone and converts between it and display strings such as "(UTC+09:00)
 * Asia/Seoul". toTimeZoneString builds that form from toOffsetString and the zone ID, fromString
 * reads the ID back out of it, and hasChanged compares the wrapped zone with the current default
 * zone reported by Joda-Time.
 */
package at.draverel.esl.admin.platform.config;

import java.text.DecimalFormat;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

public class TimeZoneConfiguration {

    private final TimeZone timeZone;

    public TimeZoneConfiguration() {
        this(TimeZoneConfiguration.getCurrentTimeZone());
    }

    public TimeZoneConfiguration(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public String getTimeZoneString() {
        return toTimeZoneString(timeZone);
    }

    public String getTaskArgument() {
        return timeZone.getID();
    }

    public boolean hasChanged() {
        return !timeZone.equals(getCurrentTimeZone());
    }

    /**
     * Gets current default {@link TimeZone}.
     *
     * @return current {@code TimeZone}
     */
    public static TimeZone getCurrentTimeZone() {
        return DateTime.now().getZone().toTimeZone();
    }

    public static String toTimeZoneString(TimeZone timeZone) {
        return String.format("(UTC%s) %s", toOffsetString(timeZone), timeZone.getID());
    }

    /**
     * Gets string representation of a {@code timeZone}'s offset e.g. "+09:00".
     *
     * @param timeZone {@code TimeZone}
     * @return string representation of time zone offset
     */
    public static String toOffsetString(TimeZone timeZone) {
        // The raw offset leaves out daylight saving time, so a zone shows its standard offset all
        // year.
        int offset = timeZone.getRawOffset();

        // Integer division truncates toward zero before Math.floor runs, and the minutes are taken
        // as an absolute value: -12600000 ms gives hours -3 and minutes |-210 % 60| = 30, which is
        // formatted as "-03:30"; an offset of zero gives "+00:00".
        int offsetHours = (int) Math.floor(offset / 1000 / 60 / 60);
        int offsetMinutes = Math.abs((offset / 1000 / 60) % 60);

        DecimalFormat format = new DecimalFormat("+00;-00");
        return String.format("%s:%02d", format.format(offsetHours), offsetMinutes);
    }

    /**
     * Parses string with time zone.
     *
     * @param timeZoneString e.g. "(UTC+09:00) Asia/Seoul"
     * @return parsed {@code TimeZone}
     */
    public static TimeZone fromString(String timeZoneString) {
        // StringUtils.split treats a run of spaces as one separator, so the first token (the
        // "(UTC..)" prefix) is dropped and the remaining tokens are rejoined with single spaces;
        // an unknown ID makes TimeZone.getTimeZone return GMT.
        String[] splitted = StringUtils.split(timeZoneString, " ");
        if (splitted.length < 2) {
            throw new IllegalArgumentException(String.format("Illegal time zone format: %s", timeZoneString));
        }

        StringBuilder builder = new StringBuilder();
        for (int index = 1; index < splitted.length; index++) {
            builder.append(splitted[index]);
            if (index != splitted.length - 1) {
                builder.append(" ");
            }
        }

        return TimeZone.getTimeZone(builder.toString());
    }
}
