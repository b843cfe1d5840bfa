package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * Task for switching the page shown on a label.
 *
 */
public class SwitchPageTask extends ExecutableTask {

    private final Page page;

    public SwitchPageTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Page page) {
        super(labelId, priority, externalId, replaceWaitingTasks);
        this.page = page;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.SWITCH_PAGE;
    }

    /**
     * Overrides the null default in Task; this is where the page to switch to is read from.
     */
    @Override
    public Page getPage() {
        return page;
    }
}
