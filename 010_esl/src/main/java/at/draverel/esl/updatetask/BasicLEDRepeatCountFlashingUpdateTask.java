/*
 * Basic LED flashing task whose last value is a repeat count. It passes that count unchanged as
 * the base class's period and adds no state of its own.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class BasicLEDRepeatCountFlashingUpdateTask extends BasicLEDFlashingUpdateTask {
    public BasicLEDRepeatCountFlashingUpdateTask(UUID taskId, Address address, TaskPriority priority, int color, int pattern, int repeatCount) {
        super(taskId, address, priority, color, pattern, repeatCount);
    }
}
