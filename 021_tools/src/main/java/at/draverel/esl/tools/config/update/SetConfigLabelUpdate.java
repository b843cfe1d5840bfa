/*
 * Writes one label configuration entry with a raw value to every given label. The constructor
 * stores the pair in a single-entry map. generateTasks passes that same map to one SetConfigTask
 * per label and groups the tasks into one LabelConfigurationUpdate. Two instances are equal when
 * their config and raw value match, whatever their proceed-if-failed flags.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.SetConfigTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.tools.config.wizard.LabelConfigurationUpdate;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SetConfigLabelUpdate extends AbstractLabelUpdate
{

    private final LabelConfig labelConfig;
    private final int rawValue;
    /**
     * Single-entry map built once in the constructor; the same map object is handed to every task
     * this update generates.
     */
    private final Map<LabelConfig, Integer> config;

    public SetConfigLabelUpdate(final LabelConfig labelConfig, final int rawValue, final boolean proceedIfFailed)
    {
        super(proceedIfFailed);
        this.labelConfig = labelConfig;
        this.rawValue = rawValue;
        config = new HashMap<>();
        config.put(labelConfig, rawValue);
    }

    @Override
    public Collection<ExecutableUpdate> generateTasks(final Collection<LabelId> labels, final SimpleESLServerProcessing processing)
    {
        final Collection<Task> tasks = new ArrayList<>();
        for (final LabelId label : labels)
        {
            // Every label receives the identical config map and the same fixed arguments, so all
            // labels get the same value.
            tasks.add(new SetConfigTask(label, TaskPriority.DEFAULT, 0, false, config));
        }
        final Collection<ExecutableUpdate> updates = new ArrayList<>();
        updates.add(new LabelConfigurationUpdate(toString(), tasks, IsProceedIfFailed()));
        return updates;
    }

    public int getRawValue()
    {
        return rawValue;
    }

    public LabelConfig getLabelConfig()
    {
        return labelConfig;
    }

    @Override
    public String toString()
    {
        // Uses %d, so a raw value of 5 ends the text with "to 5". This text also names the update
        // built in generateTasks.
        return String.format("Set config %s to %d", labelConfig.getConfigName(), rawValue);
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
        {
            return false;
        }
        if (other == this)
        {
            return true;
        }
        if (other instanceof SetConfigLabelUpdate)
        {
            final SetConfigLabelUpdate otherUpdate = (SetConfigLabelUpdate) other;
            // The config is compared by reference and the raw value numerically; the
            // proceed-if-failed flag plays no part.
            return otherUpdate.labelConfig == labelConfig && otherUpdate.rawValue == rawValue;
        }
        return false;
    }

    @Override
    public LabelFilter getLabelFilter()
    {
        return null;
    }
}
