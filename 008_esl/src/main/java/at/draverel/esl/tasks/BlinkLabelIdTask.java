/*
 * A task of type FLASHING that carries the time at which a label should blink. getData serializes
 * that time through FORMATTER. The other constants are public limits for callers, and this class
 * does not check blinkTime against them.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BlinkLabelIdTask extends ExecutableTask
{
    /**
     * Millisecond precision with no zone field. The printed text is in the DateTime's own zone, so
     * the zone itself is not in the output.
     */
    public static final DateTimeFormatter   FORMATTER                   = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");

    public final static int                 MAX_BLINK_TIME              = 1919500;

    /**
     * One day in milliseconds, 86,400,000.
     */
    public static final long                MAX_FUTURE_BLINK_TIME       = DateTimeConstants.MILLIS_PER_DAY;

    /**
     * Five seconds, given in milliseconds.
     */
    public final static long                MIN_FUTURE_BLINK_TIME       = 5000;


    private final DateTime blinkTime;


    public BlinkLabelIdTask( LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks, DateTime blinkTime )
    {
        // Leaves the retry window null.
        this( labelId, priority, externalId, correlationId, replaceWaitingTasks, null, blinkTime );
    }

    public BlinkLabelIdTask( LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks, Integer retryValidInMinutes, DateTime blinkTime )
    {
        super( labelId, priority, externalId, correlationId, replaceWaitingTasks, retryValidInMinutes );

        this.blinkTime = blinkTime;
    }


    @Override
    public TaskType getTaskType()
    {
        return TaskType.FLASHING;
    }


    public DateTime getBlinkTime()
    {
        return blinkTime;
    }


    @Override
    public String getData()
    {
        // The formatted text is the whole payload, for example a time of 09:30:00.250 appears as
        // 09:30:00.250 after the date part.
        return FORMATTER.print( blinkTime );
    }

}
