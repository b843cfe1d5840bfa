/*
 * Base for command tasks addressed to a label; by default a task never expires, and subclasses
 * such as the blink task override isExpired.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class ExternalCommandUpdateTask extends ExternalUpdateTask implements CommandUpdateTask {

    public ExternalCommandUpdateTask(final UUID taskId, final Address address,
                                     final TaskPriority taskPriority) {
        super(taskId, address, taskPriority);
    }

    public boolean isExpired() {
        return false;
    }
}
