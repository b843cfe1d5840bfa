/*
 * Declares a task run with a slot id and an end time, which may throw any exception.
 */
package at.draverel.esl.accesspoint;

import org.joda.time.DateTime;

public interface AccessPointProcessingTask {
    void run(SlotId slotId, DateTime statusLevelEndTime) throws Exception;
}
