package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

/**
 * Base for external tasks with a payload; each subclass decides whether compression applies.
 */
public abstract class ExternalDataUpdateTask extends ExternalUpdateTask implements DataUpdateTask {
	public ExternalDataUpdateTask(UUID taskId, Address address, TaskPriority priority) {
		super(taskId, address, priority);
	}

	/**
	 * Returns whether data compression may be used for this update task.
	 */
	public abstract boolean isCompressionAllowed();
}
