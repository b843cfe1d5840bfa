/*
 * Resets every counter on the given labels. generateTasks makes one ResetAllCountersTask per label
 * and wraps them all in a single LabelConfigurationUpdate that carries the proceed-if-failed flag.
 * No label filter is applied.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.ResetAllCountersTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.tools.config.wizard.LabelConfigurationUpdate;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;

public class ClearAllCountersLabelUpdate extends AbstractLabelUpdate {

    public ClearAllCountersLabelUpdate(boolean proceedIfFailed) {
        super(proceedIfFailed);
    }

    @Override
    public Collection<ExecutableUpdate> generateTasks(Collection<LabelId> labels,
                                                      SimpleESLServerProcessing processing) {

        Collection<Task> tasks = new ArrayList<Task>();
        for (LabelId labelId : labels) {
            // Every task uses DEFAULT priority and the same fixed arguments; only the label
            // differs.
            tasks.add(new ResetAllCountersTask(labelId, TaskPriority.DEFAULT, 0, false));
        }

        Collection<ExecutableUpdate> updates = new ArrayList<ExecutableUpdate>();
        // With no labels, the result still holds one update, and its task list is empty.
        updates.add(new LabelConfigurationUpdate(toString(), tasks, IsProceedIfFailed()));
        return updates;
    }

    @Override
    public String toString() {
        return "Reset all counters";
    }

    /**
     * Any two instances are equal, even if their proceed-if-failed flags differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof ClearAllCountersLabelUpdate) {
            return true;
        }

        return false;
    }

    @Override
    public LabelFilter getLabelFilter() {
        // No filtering is needed
        return null;
    }

}
