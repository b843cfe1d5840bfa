/*
 * Creates one per-slot task holder, passing along the internal update-task commit.
 */
package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.InternalUpdateTaskCommit;

public interface UpdateTaskHolderFactory<T extends UpdateTask> {

    SlotUpdateTaskHolder<T> create( InternalUpdateTaskCommit internal );

}
