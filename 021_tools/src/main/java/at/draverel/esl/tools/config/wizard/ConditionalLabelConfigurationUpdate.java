/*
 * A label configuration update that first stores the generic result for a finished task. When the
 * external update task succeeded, it replaces that result with the one judged by the wrapped
 * conditional update, so failed tasks keep the generic result.
 */
package at.draverel.esl.tools.config.wizard;

import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.update.ConditionalLabelUpdate;
import at.draverel.esl.tools.config.update.LabelUpdateResult;
import at.draverel.esl.updatetask.ExternalUpdateTask;

import java.util.Collection;

public class ConditionalLabelConfigurationUpdate extends LabelConfigurationUpdate {

    private final ConditionalLabelUpdate<?> update;

    public ConditionalLabelConfigurationUpdate(ConditionalLabelUpdate<?> update, String description,
                                               Collection<Task> taskCollection, boolean proceedIfFailed) {
        super(description, taskCollection, proceedIfFailed);
        this.update = update;
    }

    @Override
    public void taskFinished(ExternalUpdateTask updateTask, Task task) {
        super.taskFinished(updateTask, task);
        // The same task is the map key, so this put overwrites the entry the superclass call just
        // stored.
        if (updateTask.isSuccessful()) {
            LabelUpdateResult result = update.evaluateUpdate(task, updateTask);
            results.put(task, result);
        }
    }

}
