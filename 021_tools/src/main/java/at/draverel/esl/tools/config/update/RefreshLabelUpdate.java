/*
 * Builds one display refresh task per given label and groups all of them into a single
 * LabelConfigurationUpdate. The update is named after toString() and carries the proceed-if-failed
 * flag given to the constructor. No label filter is supplied.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.RefreshDisplayTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.tools.config.wizard.LabelConfigurationUpdate;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;

public class RefreshLabelUpdate extends AbstractLabelUpdate
{
    public RefreshLabelUpdate(final boolean proceedIfFailed)
    {
        super(proceedIfFailed);
    }

    @Override
    public Collection<ExecutableUpdate> generateTasks(final Collection<LabelId> labels, final SimpleESLServerProcessing processing)
    {
        final Collection<Task> tasks = new ArrayList<>();
        for (final LabelId label : labels)
        {
            // Every task gets the same fixed arguments and default priority, so tasks differ only
            // in their label. An empty label collection still yields one update, holding no tasks.
            tasks.add(new RefreshDisplayTask(label, TaskPriority.DEFAULT, 0, false));
        }
        final Collection<ExecutableUpdate> updates = new ArrayList<>();
        updates.add(new LabelConfigurationUpdate(toString(), tasks, IsProceedIfFailed()));
        return updates;
    }

    @Override
    public LabelFilter getLabelFilter()
    {
        // Unlike the registration update, no filter object is returned, so this update narrows
        // nothing here.
        return null;
    }

    @Override
    public String toString()
    {
        return "Refresh label";
    }
}
