/*
 * Models a task of type AUX_PAGE for one label, holding an AuxPageSource whose revision becomes
 * the task's data string; the label, priority, external id, replace flag and retry validity go
 * unchanged to ExecutableTask.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.auxpage.AuxPageSource;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

public class AuxPageTask extends ExecutableTask {

    private final AuxPageSource auxPageSource;

    public AuxPageTask(LabelId labelId, TaskPriority taskPriority, long externalId, boolean isReplaceWaitingTasks, AuxPageSource auxPageSource) {
        // Passes null as the retry validity, so ExecutableTask decides what a missing value means.
        this(labelId, taskPriority, externalId, isReplaceWaitingTasks, auxPageSource, null);
    }

    public AuxPageTask(LabelId labelId, TaskPriority taskPriority, long externalId, boolean isReplaceWaitingTasks, AuxPageSource auxPageSource,
                       Integer retryValidInMinutes) {
        super(labelId, taskPriority, externalId, isReplaceWaitingTasks, retryValidInMinutes);
        this.auxPageSource = auxPageSource;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.AUX_PAGE;
    }

    @Override
    public String getData() {
        // Formats the revision as uppercase hex padded to at least two digits: revision 10 gives
        // "0A", 300 gives "12C".
        return String.format("%02X", auxPageSource.getRevision());
    }

    public AuxPageSource getAuxPageSource() {
        return auxPageSource;
    }

}
