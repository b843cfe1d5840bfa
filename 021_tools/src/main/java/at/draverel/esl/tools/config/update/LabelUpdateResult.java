/*
 * Records the outcome of one task: the task, its finished update task, a SUCCESSFUL or FAILED
 * status, and a message that explains a failure.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.tasks.Task;
import at.draverel.esl.updatetask.ExternalUpdateTask;

public class LabelUpdateResult {

	private static final String DEFAULT_FAILED_TASK_MESSAGE = "Task failed (Status: %s)";

	private final ExternalUpdateTask updateTask;
	private final LabelUpdateStatus status;
	private final String failMessage;
	private final Task task;

	public static LabelUpdateResult createResult(Task task, ExternalUpdateTask updateTask) {
		// The status is derived from the update task's status. The message is null on success;
		// otherwise it is "Task failed (Status: …)" filled with that status's text.
		return new LabelUpdateResult(task, updateTask,
				LabelUpdateStatus.fromStatus(updateTask.getStatus().toStatus()),
				updateTask.getStatus().isSuccessful() ? null : String.format(DEFAULT_FAILED_TASK_MESSAGE, updateTask.getStatus().toString()));
	}

	public LabelUpdateResult(Task task, ExternalUpdateTask updateTask, LabelUpdateStatus status, String failMessage) {
		this.task = task;
		this.updateTask = updateTask;
		this.status = status;
		this.failMessage = failMessage;
	}

	public ExternalUpdateTask getUpdateTask() {
		return updateTask;
	}

	public LabelUpdateStatus getStatus() {
		return status;
	}

	public String getFailMessage() {
		return failMessage;
	}

	public Task getTask() {
		return task;
	}
}
