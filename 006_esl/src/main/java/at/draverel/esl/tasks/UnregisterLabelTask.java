/*
 * Maintenance task that unregisters a label at normal priority, with no data of its own beyond the
 * base task fields.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

public class UnregisterLabelTask extends LabelMaintenanceTask {

    public UnregisterLabelTask(LabelId labelId, long externalId, boolean replaceWaitingTasks) {
        super(labelId, TaskPriority.NORMAL, externalId, replaceWaitingTasks);
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.UNREGISTER_LABEL;
    }

}
