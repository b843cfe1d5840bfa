/*
 * Command task that asks a label to blink at a given time and counts as expired once that time is
 * too close.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

import org.joda.time.DateTime;

public class BlinkLabelIdUpdateTask extends ExternalCommandUpdateTask {

    public static final long MIN_BLINK_TIME_MILLIS = 5000L;
    public static final int FIXED_OFFSET_IN_MILLIS = 0;

    private final DateTime blinkTime;

    public BlinkLabelIdUpdateTask(final UUID taskId, final Address address,
                                  final TaskPriority taskPriority, final DateTime blinkTime) {
        super(taskId, address, taskPriority);
        this.blinkTime = blinkTime;
    }

    public DateTime getBlinkTime() {
        return blinkTime;
    }

    @Override
    public boolean isExpired() {
        // Expired when the blink time is 5000 ms or less ahead, including times already past; a
        // blink 5001 ms ahead is still valid.
        return (blinkTime.getMillis() - DateTime.now().getMillis()) <= MIN_BLINK_TIME_MILLIS;
    }
}
