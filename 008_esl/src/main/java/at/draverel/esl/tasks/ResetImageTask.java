package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * This class represents an reset image task an the output to this page is dependent on the {@link LabelType}. Thus this task can only be sent, if the label has a
 * LabelType configured.
 */
public class ResetImageTask extends ImageRenderingTask {

    /**
     * Creates a new reset task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Passed on as the preload flag of the reset page; waiting tasks are always replaced.
     */
    public ResetImageTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks) {
        // The fourth argument is always true. The caller's flag is passed as the preload flag of
        // the reset page.
        super(labelId, priority, externalId, true, getResetPage(labelId), abortAllWaitingTasks);
    }

    /**
     * Called inside the super call, so it has to be static. The page comes from the LabelType set
     * on the label.
     */
    private static Page getResetPage(LabelId labelId) {
        LabelType labelType = labelId.getLabelType();
        return labelType.getResetPage();
    }

}
