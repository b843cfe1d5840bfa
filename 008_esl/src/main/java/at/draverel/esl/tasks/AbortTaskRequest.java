package at.draverel.esl.tasks;

import java.util.UUID;

/**
 * This class represents an abort request for a specific task.
 */
public class AbortTaskRequest implements AbortRequest {

    /**
     * Names the one task to abort. It is stored as given and never changes after construction.
     */
    private final UUID taskId;

    /**
     * Creates a new abort request for a specific task.
     *
     * @param taskId The ID of the task that should be aborted.
     */
    public AbortTaskRequest(UUID taskId) {
        this.taskId = taskId;
    }

    /**
     * @return The ID of the task that should be aborted.
     */
    public UUID getTaskId() {
        return taskId;
    }
}
