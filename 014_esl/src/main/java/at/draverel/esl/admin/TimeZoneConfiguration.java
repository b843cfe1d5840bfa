package at.draverel.esl.admin;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class to access the configured timezone.
 *
 */
public class TimeZoneConfiguration
{

    /**
     * The default constructor uses the JVM default zone at construction time.
     */
    private final TimeZone timeZone;

    public TimeZoneConfiguration() {
        this(getCurrentTimeZone());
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

    /**
     * @return Returns if the timezone is different from the current one.
     */
    public boolean hasChanged() {
        // Compares against the current JVM default zone, so a change to that default affects the
        // result.
        return !timeZone.equals(getCurrentTimeZone());
    }

    public static TimeZone getCurrentTimeZone() {
        return Calendar.getInstance().getTimeZone();
    }

    /**
     * @return Returns the given timezone as a printable string, as it is shown in the overview. E.g.: (UTC+02:00)
     *         Europe/Vienna
     */
    public static String toTimeZoneString(TimeZone timeZone) {
        return String.format("(UTC%s) %s", TimeZoneConfiguration.toOffsetString(timeZone), timeZone.getID());
    }

    /**
     * @return Returns the offset of the timezone as printable string, with a prepended + if the offset is positive. E.g.
     *         +02:00
     */
    public static String toOffsetString(TimeZone timeZone) {
        // The raw offset excludes daylight saving, so the shown offset is the standard one all
        // year.
        final int offset = timeZone.getRawOffset();
        // Example: 19800000 ms gives 5 hours and 30 minutes, so "+05:30". For -12600000 ms,
        // integer division gives -3 and the minutes are made positive, so "-03:30".
        final int offsetHours = (int) Math.floor(offset / 1000 / 60 / 60);
        final int offsetMinutes = Math.abs(offset / 1000 / 60 % 60);

        final DecimalFormat format = new DecimalFormat("+00;-00");
        return String.format("%s:%02d", format.format(offsetHours), offsetMinutes);
    }

    /**
     * Parse the timezone from a string in the format produced by toTimeZoneString.
     */
    public static TimeZone fromString(String timeZoneString) {
        // The first token is the "(UTC..)" prefix and is dropped. The offset in it is never
        // parsed.
        final String[] splitted = StringUtils.split(timeZoneString, " ");

        if (splitted.length < 2) {
            throw new IllegalArgumentException(String.format("Illegal time zone format: %s", timeZoneString));
        }

        // join all parts of the time zone name together except for the first one ((UTC+xx:yy))
        final StringBuilder builder = new StringBuilder();
        for (int index = 1; index < splitted.length; ++index) {
            builder.append(splitted[index]);
            if (index != splitted.length - 1) {
                builder.append(" ");
            }
        }

        // The ID is resolved by TimeZone.getTimeZone, which returns GMT for unknown IDs instead of
        // throwing.
        return TimeZone.getTimeZone(builder.toString());
    }

}
