package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * This is a special type of task that has to be handled by the task executor.
 */
public abstract class ExecutableTask extends Task {

    /**
     * Creates a new executable task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     */
    public ExecutableTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks) {
        // Adds no state of its own. The only difference from Task is that every subclass must name
        // its TaskType through getTaskType.
        super(labelId, priority, externalId, abortAllWaitingTasks);
    }

    public ExecutableTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, Integer retryValidInMinutes) {
        super(labelId, priority, externalId, null, abortAllWaitingTasks, retryValidInMinutes);
    }

    public ExecutableTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean abortAllWaitingTasks, Integer retryValidInMinutes) {
        super(labelId, priority, externalId, correlationId, abortAllWaitingTasks, retryValidInMinutes);
    }

    /**
     * A locked task is refused unless all tasks are unlocked; no task is locked unless its class
     * says so.
     */
    public boolean isLocked() {
        return false;
    }

    /**
     * @return The task type of this task.
     */
    public abstract TaskType getTaskType();
}
