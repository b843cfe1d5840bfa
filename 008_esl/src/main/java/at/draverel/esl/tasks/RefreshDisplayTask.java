package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * This class is used to refresh the display of a label.
 */
public class RefreshDisplayTask extends ExecutableTask {

    private final boolean extended;

    /**
     * Creates a new refresh display task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     */
    public RefreshDisplayTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks) {
        this(labelId, priority, externalId, null, abortAllWaitingTasks, null, false);
    }

    /**
     * @param extended Whether the label does an extended refresh.
     */
    public RefreshDisplayTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean abortAllWaitingTasks,
                              Integer retryValidInMinutes, boolean extended) {
        super(labelId, priority, externalId, correlationId, abortAllWaitingTasks, retryValidInMinutes);
        this.extended = extended;
    }

    public boolean isExtended() {
        return extended;
    }

    @Override
    public TaskType getTaskType() {
        // The type is fixed. It is the only thing that sets a refresh apart from other executable
        // tasks.
        return TaskType.REFRESH_DISPLAY;
    }
}
