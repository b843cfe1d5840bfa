package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.SyncProfile;

/**
 * Per-slot store of update tasks of one kind. poll reports its result through
 * UpdateTaskQueue.setPollResults instead of a return value, and the queue reads it right after the
 * call.
 */
public interface SlotUpdateTaskHolder<T extends UpdateTask>
{

	/**
	 * Adds an {@link UpdateTask} to this holder.
	 *
	 * @param updateTask task to insert
	 * @param selectOnData <code>true</code>, if the task may be selected on data
	 * @return <code>true</code> if the task was added
	 */
	boolean offer( T updateTask, boolean selectOnData );

	/**
	 * Searches this holder for the next {@link UpdateTask} and reports the
	 * result to the queue via {@link UpdateTaskQueue#setPollResults}.
	 *
	 * @param slotVariance
	 *          Id of the slot the task is polled for
	 * @param slotDivider
	 *          Ordinal of the requested task priority
	 * @param queue
	 *          Calling {@link UpdateTaskQueue}, in which this holder is included
	 * @param blockedLabelAddress
	 *          Address of the blocked label, may be <code>null</code>
     * @param syncProfile
     *          Sync profile
	 */
	void poll( int slotVariance, int slotDivider, UpdateTaskQueue<T, ?> queue,
               Address blockedLabelAddress, SyncProfile syncProfile );

}
