/*
 * Command task asking the addressed label to reboot; it carries nothing beyond the base task
 * fields.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class RebootUpdateTask extends CommandUpdateTask {
    public RebootUpdateTask(final UUID taskId, final Address address, final TaskPriority priority) {
        super(taskId, address, priority);
    }
}
