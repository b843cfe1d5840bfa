package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * This class represents a maintenance task to reset all counters.
 */
public class ResetAllCountersTask extends ExecutableTask {

    /**
     * Creates a new reset all counters task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     */
    public ResetAllCountersTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks) {
        // Carries no counter list. Resetting every counter is expressed only by this task's type.
        super(labelId, priority, externalId, abortAllWaitingTasks);
    }

    public ResetAllCountersTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean abortAllWaitingTasks) {
        super(labelId, priority, externalId, correlationId, abortAllWaitingTasks, null);
    }

    @Override
    public TaskType getTaskType() {
        // The type is fixed. Use ResetCounterTask to reset only selected counters.
        return TaskType.RESET_ALL_COUNTERS;
    }
}
