package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * This class represents a maintenance task that can be sent to the {@link at.draverel.esl.core.ImageSink} for an {@link LabelId}.
 */
public abstract class LabelMaintenanceTask extends ExecutableTask {

    /**
     * Creates a new label maintenance task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     */
    public LabelMaintenanceTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks) {
        // Abstract and adds nothing. Subclasses still have to supply getTaskType from
        // ExecutableTask.
        super(labelId, priority, externalId, abortAllWaitingTasks);
    }

    public LabelMaintenanceTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean abortAllWaitingTasks) {
        super(labelId, priority, externalId, correlationId, abortAllWaitingTasks, null);
    }
}
