package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * This class is an intermediate internal task type with low priority that carries no work.
 */
public class NothingTask extends InternalTask {

    /**
     * Creates a new nothing task.
     *
     * @param labelId The ID of the label that is responsible for this task.
     */
    public NothingTask(LabelId labelId) {
        // Priority is always LOW, the external ID is 0 and waiting tasks are never to be aborted.
        // Callers cannot change these.
        super(labelId, TaskPriority.LOW, 0, false);
    }
}
