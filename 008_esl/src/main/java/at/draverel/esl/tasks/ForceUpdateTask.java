package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * This class represents an internal task that forces an update.
 */
public class ForceUpdateTask extends InternalTask {

    /**
     * Creates a new force update task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     */
    public ForceUpdateTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks) {
        // An InternalTask, so it has no TaskType and carries no data. Only its class marks the
        // forced update.
        super(labelId, priority, externalId, abortAllWaitingTasks);
    }
}
