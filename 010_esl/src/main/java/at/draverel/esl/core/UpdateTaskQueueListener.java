/*
 * Receives the list of external update tasks that were added to the request queue.
 */
package at.draverel.esl.core;

import at.draverel.esl.updatetask.ExternalUpdateTask;

import java.util.List;

public interface UpdateTaskQueueListener{
    void updateTasksAddedToRequestQueue(List<ExternalUpdateTask> updateTasks);
}
