package at.draverel.toolkit.datetime;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.ReadableInstant;
import org.joda.time.ReadablePeriod;
import org.joda.time.Years;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Utility class to format a {@link Period} or {@link ReadablePeriod} of
 * time into a human readable format.<br>
 * <br>
 * Examples: <br>
 * 2 years, 2 months and 10 days<br>
 * 10 minutes and 10 seconds<br>
 * 1 hour and 11 seconds
 */
public final class ReadableTimeFormatter
{

    /**
     * Shared formatter. It prints years, months, days, hours, minutes and seconds only; weeks and
     * milliseconds have no field here. Printed fields are joined with ", " and with " and " before
     * the last one, e.g. "2 years, 1 month and 3 days". A value of one takes the singular suffix.
     * Zero fields are skipped, and a period with every field zero prints only its first field
     * instead of an empty string.
     */
    private static PeriodFormatter periodFormatter = new PeriodFormatterBuilder().printZeroRarelyFirst()
                                                                                 .appendYears()
                                                                                 .appendSuffix(" year", " years")
                                                                                 .appendSeparator(", ", " and ")
                                                                                 .appendMonths()
                                                                                 .appendSuffix(" month", " months")
                                                                                 .appendSeparator(", ", " and ")
                                                                                 .appendDays()
                                                                                 .appendSuffix(" day", " days")
                                                                                 .appendSeparator(", ", " and ")
                                                                                 .appendHours()
                                                                                 .appendSuffix(" hour", " hours")
                                                                                 .appendSeparator(", ", " and ")
                                                                                 .appendMinutes()
                                                                                 .appendSuffix(" minute", " minutes")
                                                                                 .appendSeparator(", ", " and ")
                                                                                 .appendSeconds()
                                                                                 .appendSuffix(" second", " seconds")
                                                                                 .toFormatter();



    /**
     * Returns the same instance the print methods use.
     */
    public static PeriodFormatter getFormatter()
    {
        return periodFormatter;
    }



    public static String print(ReadablePeriod period)
    {
        return periodFormatter.print(period);
    }



    /**
     * Adds the current period (time span between given and current time) to the
     * formatter and returns the resulting string.
     * 
     * @param since
     *            {@link ReadableInstant} to use for elapsed time
     *            calculation
     * @return String containing information about elapsed time
     */
    public static String printElapsedTime(ReadableInstant since)
    {
        // yearMonthDayTime has no weeks field, so elapsed weeks are counted in days, which this
        // formatter prints. A since later than now gives negative fields.
        ReadablePeriod period = new Period(since, DateTime.now(), PeriodType.yearMonthDayTime());
        return periodFormatter.print(period);
    }



    /**
     * Adds the period (time span between given start and end time) to the
     * formatter and returns the resulting string.
     * 
     * @param start
     *            The start timestamp to use for elapsed time calculation
     * @param end
     *            The end timestamp to use for elapsed time calculation
     * @return String containing information about elapsed time
     */
    public static String printElapsedTime(long start, long end)
    {
         // Both values are millisecond instants, split into fields the same way as the instant
         // overload.
         ReadablePeriod period = new Period(start, end, PeriodType.yearMonthDayTime());
         return periodFormatter.print(period);
    }



    /**
     * Formats the given elapsed time in milliseconds and returns the
     * resulting string.
     *
     * @param elapsedTimeInMillis
     *            The elapsed time in milliseconds
     * @return String containing information about elapsed time
     */
    public static String printElapsedTime(long elapsedTimeInMillis)
    {
         // A bare duration fills only the precise time fields, so days and larger stay zero. For
         // example, 90,000,000 ms prints "25 hours".
         ReadablePeriod period = new Period(elapsedTimeInMillis);
         return periodFormatter.print(period);
    }




    /**
     * Prints only the largest non-zero unit from years down to minutes, e.g. 2 days and 5 hours
     * give "2 days". Negative values count as non-zero.
     */
    public static String printMostSignificant(Period period)
    {
        if (period.getYears() != 0)
            return print(Years.years(period.getYears()));
        if (period.getMonths() != 0)
            return print(Months.months(period.getMonths()));
        if (period.getDays() != 0)
            return print(Days.days(period.getDays()));
        if (period.getHours() != 0)
            return print(Hours.hours(period.getHours()));
        if (period.getMinutes() != 0)
            return print(Minutes.minutes(period.getMinutes()));
        // Years through minutes are all zero here, so of the printed fields only seconds can
        // appear.
        return print(period);
    }



    public static String printMostSignificantElapsedTime(ReadableInstant time)
    {
        Period period = new Period(time, DateTime.now(), PeriodType.yearMonthDayTime());
        return printMostSignificant(period);
    }



    /**
     * The eight-value Period carries 3 weeks and 8 ms, neither of which is printed. The first line
     * therefore reads "1 year, 2 months, 4 days, 5 hours, 6 minutes and 7 seconds".
     */
    public static void main(String[] args)
    {
        // Print all
        System.out.println(print(new Period(new Period(1, 2, 3, 4, 5, 6, 7, 8))));

        // Print elapsed time
        System.out.println(printElapsedTime(new DateTime(2012, 12, 6, 10, 29)));

        // Print most significant elapsed time
        System.out.println(printMostSignificantElapsedTime(new DateTime(2012, 12, 5, 10, 29)));
    }
}
