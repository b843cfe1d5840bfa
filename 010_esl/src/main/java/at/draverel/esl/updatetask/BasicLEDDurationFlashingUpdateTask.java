/*
 * Basic LED flashing task whose last value is a duration in minutes. It passes that value straight
 * through as the base class's period and adds no state of its own.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class BasicLEDDurationFlashingUpdateTask extends BasicLEDFlashingUpdateTask {
    public BasicLEDDurationFlashingUpdateTask(UUID taskId, Address address, TaskPriority priority, int color, int pattern, int durationInMinutes) {
        super(taskId, address, priority, color, pattern, durationInMinutes);
    }
}
