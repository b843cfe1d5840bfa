/*
 * Callbacks for an update task being added, changed or removed.
 */
package at.draverel.esl.core;

import at.draverel.esl.updatetask.UpdateTask;

public interface UpdateTaskListener {

	public void updateTaskAdded(UpdateTask updateTask);
	
	public void updateTaskChanged(UpdateTask updateTask);
	
	public void updateTaskRemoved(UpdateTask updateTask);
	
}
