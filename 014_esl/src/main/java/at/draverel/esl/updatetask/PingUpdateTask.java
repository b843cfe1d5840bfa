package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

/**
 * An update task that pings a label.
 */
public class PingUpdateTask extends CommandUpdateTask {

    /**
     * Creates a new task to ping a label.
     *
     * @param taskId   The ID of the task.
     * @param address  The address of the label, that should ping.
     * @param priority The tasks priority.
     */
    public PingUpdateTask(UUID taskId, Address address, TaskPriority priority) {
        // Adds no state of its own. The task carries only the id, address and priority passed to
        // the base class.
        super(taskId, address, priority);
    }

}
