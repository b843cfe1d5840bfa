package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.UUID;

/**
 * This class represents an internal task to resend a task with the given ID.
 */
public class ResendTask extends InternalTask {

    /**
     * Holds only the ID of the earlier task, none of its data.
     */
    private final UUID taskId;

    /**
     * Creates a new resend task with the given task ID.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     * @param taskId               The ID of the task that should be resent.
     */
    public ResendTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, UUID taskId) {
        // The caller chooses abortAllWaitingTasks here. RetryTask always passes false instead.
        super(labelId, priority, externalId, abortAllWaitingTasks);
        this.taskId = taskId;
    }

    /**
     * @return The ID of the task that should be resent.
     */
    public UUID getTaskId() {
        return taskId;
    }
}
