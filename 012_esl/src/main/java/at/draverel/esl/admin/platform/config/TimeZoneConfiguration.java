/*
 * Wraps an immutable TimeZone that defaults to the JVM default zone from Calendar, and converts
 * zones to and from display strings that put a UTC offset before the zone ID. toTimeZoneString
 * builds that string from toOffsetString and the ID. fromString reverses it by dropping the offset
 * prefix, so only the ID counts on the way back. hasChanged compares the held zone with the
 * current default.
 */
package at.draverel.esl.admin.platform.config;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class TimeZoneConfiguration
{
    private final TimeZone timeZone;

    public TimeZoneConfiguration()
    {
        this( getCurrentTimeZone() );
    }

    public TimeZoneConfiguration( final TimeZone timeZone )
    {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    public String getTimeZoneString()
    {
        return toTimeZoneString( timeZone );
    }

    public String getTaskArgument()
    {
        return timeZone.getID();
    }

    public boolean hasChanged()
    {
        // Looks up the default zone on each call, so the result changes whenever the JVM default
        // changes.
        return !timeZone.equals( getCurrentTimeZone() );
    }

    public static TimeZone getCurrentTimeZone()
    {
        return Calendar.getInstance().getTimeZone();
    }

    public static String toTimeZoneString( final TimeZone timeZone )
    {
        return String.format( "(UTC%s) %s", toOffsetString( timeZone ), timeZone.getID() );
    }

    public static String toOffsetString( final TimeZone timeZone )
    {
        final int offset = timeZone.getRawOffset();

        // The raw offset leaves out daylight saving, and integer division truncates toward zero:
        // -12600000 ms gives -210 minutes, then -3 hours, and Math.abs gives 30 minutes, printed
        // as -03:30.
        final int offsetHours = (int) Math.floor( offset / 1000 / 60 / 60 );
        final int offsetMinutes = Math.abs( offset / 1000 / 60 % 60 );
        final DecimalFormat format = new DecimalFormat( "+00;-00" );
        return String.format( "%s:%02d", format.format( offsetHours ), offsetMinutes );
    }

    public static TimeZone fromString( final String timeZoneString )
    {
        // TODO: this is a roundabout way to create a TimeZone instance
        //		 do we want something better instead?
        //
        // supposed time zone string format "(UTC+01:00) Europe/Berlin"

        final String[] splitted = StringUtils.split( timeZoneString, " " );

        if ( splitted.length < 2 )
        {
            throw new IllegalArgumentException( String.format( "Illegal time zone format: %s", timeZoneString ) );
        }

        final StringBuilder builder = new StringBuilder();
        // Skips token 0, the offset prefix, and joins the rest with single spaces; for an unknown
        // ID, TimeZone.getTimeZone returns GMT.
        for ( int i = 1; i < splitted.length; i++ )
        {
            builder.append( splitted[ i ] );

            if ( i != splitted.length - 1 )
            {
                builder.append( " " );
            }
        }

        return TimeZone.getTimeZone( builder.toString() );
    }

}
