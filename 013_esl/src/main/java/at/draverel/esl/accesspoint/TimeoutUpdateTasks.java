/*
 * Each run collects the update tasks that the data listener reports as older than 120 minutes at
 * the current time and gathers their task ids. It hands the ids to the request queue as
 * RemoveUpdateTaskRequest requests. The tasks are not deleted here; removal happens through those
 * queued requests.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.request.RemoveUpdateTaskRequest;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.esl.updatetask.ExternalUpdateTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Delete any update tasks that timed out.
 *
 */
public class TimeoutUpdateTasks implements ESLProcessingTask {

    private static final int TASKS_VALID_MINUTES = 120;

    private final AccessPointDataListener dataListener;

    private final RequestQueue requestQueue;

    public TimeoutUpdateTasks(AccessPointDataListener dataListener, RequestQueue requestQueue) {
        this.dataListener = dataListener;
        this.requestQueue = requestQueue;
    }


    public void run() throws Exception {

        DateTime now = DateTime.now();

        List<ExternalUpdateTask> updateTasks = dataListener.getTimedOutUpdateTasks(now, TASKS_VALID_MINUTES);

        // The list is presized to the number of tasks, and the ids keep the order of the
        // listener's list.
        List<UUID> taskIds = new ArrayList<UUID>(updateTasks.size());

        for (ExternalUpdateTask eut : updateTasks) {
            taskIds.add(eut.getTaskId());
        }

        requestQueue.addTaskIdPartionRequests(taskIds, RemoveUpdateTaskRequest.class);

    }
}
