package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * This class represents a task that is intended for internal usage only.
 */
public class InternalTask extends Task {

    /**
     * Creates a new task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     */
    public InternalTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks) {
        // Not an ExecutableTask, so it has no TaskType. Subclasses such as ResendTask are told
        // apart only by their class.
        super(labelId, priority, externalId, abortAllWaitingTasks);
    }

    public InternalTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean abortAllWaitingTasks, Integer retryValidInMinutes) {
        super(labelId, priority, externalId, correlationId, abortAllWaitingTasks, retryValidInMinutes);
    }
}
