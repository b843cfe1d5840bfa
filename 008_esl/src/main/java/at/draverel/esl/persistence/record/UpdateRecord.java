package at.draverel.esl.persistence.record;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Status;
import at.draverel.esl.tasks.TaskType;

import java.util.UUID;

/**
 * This interface defines an interface to provide data of a current task or a history entry.
 */
public interface UpdateRecord
{
    /**
     * The LabelId of the current or history entry.
     *
     * @return LabelId.
     */
    public LabelId getLabelId();

    /**
     * The TaskType of the current or history entry.
     *
     * @return TaskType of the current or history entry.
     */
    public TaskType getTaskType();

    /**
     * The ID of the task that is stored in the database (current task or history entry).
     *
     * @return The ID of the task.
     */
    public UUID getTaskId();

    /**
     * The status of the current or history entry.
     *
     * @return The status.
     */
    public Status getStatus();
}
