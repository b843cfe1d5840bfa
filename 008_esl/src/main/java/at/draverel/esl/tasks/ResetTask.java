package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * This class represents an internal task that allows to put the label in a default mode.
 */
public class ResetTask extends InternalTask {

    /**
     * Creates a new reset task.
     *
     * @param labelId              The ID of the label that this task is for.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     */
    public ResetTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks) {
        // Carries no data beyond Task. As an InternalTask it has no TaskType, so it is known only
        // by its class.
        super(labelId, priority, externalId, abortAllWaitingTasks);
    }

    public ResetTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean abortAllWaitingTasks, Integer retryValidInMinutes) {
        super(labelId, priority, externalId, correlationId, abortAllWaitingTasks, retryValidInMinutes);
    }
}
