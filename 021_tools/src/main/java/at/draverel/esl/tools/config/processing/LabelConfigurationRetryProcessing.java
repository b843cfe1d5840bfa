/*
 * Adds retry handling on top of a SimpleESLServerProcessing for one
 * LabelConfigurationUpdateProcessing. It registers itself as a listener on construction and
 * reports every finished, failed or aborted task to the update processing. When an update task
 * changes without success, the originating Task is submitted again until it has been resent
 * retryCount times or an abort was requested. taskIds maps the server's update task ids back to
 * Tasks, and retries counts resends per Task. Both maps are emptied by restart between batches and
 * by shutdown, which also unregisters the listeners.
 */
package at.draverel.esl.tools.config.processing;

import at.draverel.esl.core.UpdateTaskListener;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.processing.AddTaskListener;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.processing.TaskAbortedListener;
import at.draverel.esl.processing.TaskErrorListener;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.UpdateTask;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LabelConfigurationRetryProcessing implements AddTaskListener, UpdateTaskListener, TaskAbortedListener, TaskErrorListener {

	private static final int DEFAULT_RETRY_COUNT = 3;
	
	private final int retryCount;
	/**
	 * Resends per Task object; a missing entry means zero.
	 */
	private Map<Task, Integer> retries;
	/**
	 * Maps each live update task id to its Task. Entries are added in updateTaskAdded and removed
	 * when the task is reported finished or resent.
	 */
	private Map<UUID, Task> taskIds;
	private final SimpleESLServerProcessing processing;
	private final LabelConfigurationUpdateProcessing updateProcessing;
	private boolean aborted = false;
	
	public LabelConfigurationRetryProcessing(
			LabelConfigurationUpdateProcessing updateProcessing,
			SimpleESLServerProcessing processing, int retryCount) {
		super();
		this.updateProcessing = updateProcessing;
		processing.registerAddTaskListener(this);
		processing.registerTaskAbortedListener(this);
		processing.registerTaskErrorListener(this);
		processing.registerUpdateTaskListener(this);
		this.retryCount = retryCount;
		this.retries = new HashMap<Task, Integer>();
		this.taskIds = new HashMap<UUID, Task>();
		this.processing = processing;
	}
	
	public LabelConfigurationRetryProcessing(
			LabelConfigurationUpdateProcessing updateProcessing,
			SimpleESLServerProcessing processing) {
		this(updateProcessing, processing, DEFAULT_RETRY_COUNT);
	}

	private Task getTask(ExternalUpdateTask updateTask) {
		return this.taskIds.get(updateTask.getTaskId());
	}
	
	private void notifyTaskFinished(ExternalUpdateTask updateTask) {
		this.notifyTaskFinished(updateTask, this.getTask(updateTask), null);
	}
	
	private void notifyTaskFinished(ExternalUpdateTask updateTask, Task task) {
		this.notifyTaskFinished(updateTask, task, null);
	}
	
	/**
	 * Reports to the update processing first, then drops the id entry; the Task returned by that
	 * removal is the key whose retry count is then dropped.
	 */
	private void notifyTaskFinished(ExternalUpdateTask updateTask, Task task, UpdateError error) {
		this.updateProcessing.notifyTaskFinished(updateTask, task, error);
		this.retries.remove(this.taskIds.remove(updateTask.getTaskId()));
	}
	
	public void notifyErrorTaskAdded(Task task, ErrorTask errorTask,
			UpdateTask updateTask) {
		this.notifyTaskFinished((ExternalUpdateTask) updateTask, task, errorTask.getUpdateError());
	}

	public void tasksAborted(Collection<Task> tasks) {
		for (Task task : tasks) {
    		UUID taskId = UUID.randomUUID();
    		// An aborted Task has no server update task, so a throwaway anonymous
    		// ExternalUpdateTask with a random id and CANCELED status stands in for the report.
    		// Its random id matches no taskIds entry.
    		ExternalUpdateTask updateTask = new ExternalUpdateTask(taskId, task.getLabelId().toAddress(), task.getPriority()) {};
			updateTask.changeStatus(UpdateTaskStatus.CANCELED, null);
			this.notifyTaskFinished(updateTask, task);
		}
	}

	public void updateTaskAdded(ExternalUpdateTask updateTask) {
		// Records which Task is behind the server's update task so later status changes and errors
		// can find it.
		Task task = this.processing.getTaskForTaskId(updateTask.getTaskId());
		this.taskIds.put(updateTask.getTaskId(), task);
	}

	public void updateTaskChanged(ExternalUpdateTask updateTask) {
		// Every change that is not successful counts as a failed attempt and goes to the retry
		// check.
		if (updateTask.isSuccessful())
			this.notifyTaskFinished(updateTask);
		else
			this.checkRetriesAndResend(updateTask);
	}

	private void checkRetriesAndResend(ExternalUpdateTask updateTask) {
		Task task = this.getTask(updateTask);
		// The first failure sees 0. With retryCount 3 the task is resent at counts 0, 1 and 2, and
		// the failure at count 3 finishes it, giving at most four attempts.
		Integer currentRetryCount = this.retries.containsKey(task) ? this.retries.get(task) : 0;
		if (this.aborted || currentRetryCount >= this.retryCount)
			this.notifyTaskFinished(updateTask);
		else {
			currentRetryCount++;
			this.retries.put(task, currentRetryCount);
			// Drops the old id before resending; the new update task created by the resend is
			// mapped again in updateTaskAdded.
			this.taskIds.remove(updateTask.getTaskId());
			// A resend reports nothing to the update processing, so its finished counter stays
			// unchanged until the final outcome.
			this.processing.addTasks(Collections.singleton(task));
		}
	}

	public void updateTaskRemoved(ExternalUpdateTask updateTask) {
		
	}

	public void taskAdded(Collection<? extends Task> tasks, int priority) {
		
	}
	
	/**
	 * Called by the update processing before each batch, so counts from the previous batch do not
	 * carry over.
	 */
	public void restart() {
		this.retries.clear();
		this.taskIds.clear();
	}
	
	public void shutdown() {
		this.processing.unregisterAddTaskListener(this);
		this.processing.unregisterTaskAbortedListener(this);
		this.processing.unregisterTaskErrorListener(this);
		this.processing.unregisterUpdateTaskListener(this);
		this.retries.clear();
		this.taskIds.clear();
	}

	public void abortAllTasks() {
		// Setting the flag first makes every later failure finish the task instead of resending
		// it.
		this.aborted = true;
		// Passes the ids of all update tasks still tracked.
		this.processing.abortTasks(this.taskIds.keySet());
	}
}
