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
    private final int durationInMinutes;

    public SwitchPageTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Page page) {
        this(labelId, priority, externalId, null, replaceWaitingTasks, page, 0, null);
    }

    /**
     * @param durationInMinutes How long the page is shown; 0 for no limit.
     */
    public SwitchPageTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks, Page page,
                          int durationInMinutes, Integer retryValidInMinutes) {
        super(labelId, priority, externalId, correlationId, replaceWaitingTasks, retryValidInMinutes);
        this.page = page;
        this.durationInMinutes = durationInMinutes;
    }

    public int getDurationInMinutes() {
        return durationInMinutes;
    }

    /**
     * The duration is the task's data, as the update status reads it back.
     */
    @Override
    public String getData() {
        return Integer.toString(durationInMinutes);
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
