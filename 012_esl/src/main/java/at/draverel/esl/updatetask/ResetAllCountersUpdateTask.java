/*
 * Holds no state of its own: the task id, destination address and priority all go to
 * ExternalCommandUpdateTask.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class ResetAllCountersUpdateTask extends ExternalCommandUpdateTask
{
	public ResetAllCountersUpdateTask(final UUID taskId, final Address destination, final TaskPriority priority)
	{
		super(taskId, destination, priority);
	}
}
