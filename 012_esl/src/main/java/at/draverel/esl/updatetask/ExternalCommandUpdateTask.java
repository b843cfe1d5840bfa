/*
 * Concrete external task that holds only the base id, address and priority, tagged as a command
 * task.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class ExternalCommandUpdateTask extends ExternalUpdateTask implements CommandUpdateTask {
	public ExternalCommandUpdateTask(UUID taskId, Address address, TaskPriority priority) {
		super(taskId, address, priority);
	}
}
