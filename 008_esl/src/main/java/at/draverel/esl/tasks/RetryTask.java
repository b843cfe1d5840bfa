package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.UUID;

/**
 * This class represents an internal task to resend the task with the given task ID.
 */
public class RetryTask extends InternalTask {

    private final UUID taskId;

    /**
     * Creates a new retry task for the task with the given task ID.
     *
     * @param labelId    The ID of the label that is responsible for this task.
     * @param priority   The priority of this task.
     * @param externalId The ID of the job that requested the task.
     * @param taskId     The ID of the task that should be resent.
     */
    public RetryTask(LabelId labelId, TaskPriority priority, long externalId, UUID taskId) {
        // abortAllWaitingTasks is always false for a retry. ResendTask lets the caller choose it.
        super(labelId, priority, externalId, false);
        this.taskId = taskId;
    }

    /**
     * @return The ID of the task that should be resent.
     */
    public UUID getTaskId() {
        // Only the ID is kept, so the task being retried is known solely by this value.
        return taskId;
    }
}
