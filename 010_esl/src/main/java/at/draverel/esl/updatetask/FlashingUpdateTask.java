package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

/**
 * Represents a flashing update task for external access.
 */
public abstract class FlashingUpdateTask extends ExternalCommandUpdateTask {
    /**
     * Adds no state of its own; it is the common base of the LED flashing task variants.
     */
    public FlashingUpdateTask(UUID taskId, Address address, TaskPriority priority) {
        super(taskId, address, priority);
    }
}
