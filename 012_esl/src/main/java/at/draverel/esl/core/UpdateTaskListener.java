package at.draverel.esl.core;

import at.draverel.esl.updatetask.ExternalUpdateTask;

/**
 * Notified when update tasks are added, changed or removed.
 */
public interface UpdateTaskListener {
	/**
	 * One callback per kind of change; each receives the affected task.
	 */
	void updateTaskAdded(ExternalUpdateTask externalUpdateTask);
	void updateTaskChanged(ExternalUpdateTask externalUpdateTask);
	void updateTaskRemoved(ExternalUpdateTask externalUpdateTask);
}
