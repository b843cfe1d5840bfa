/*
 * Resets a chosen list of counters on each label. The list is split into chunks of at most two
 * counters, and each label gets one ResetCounterTask per chunk. All tasks go into a single
 * LabelConfigurationUpdate. The order of the list affects the chunks, the text from toString and
 * equality.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.ResetCounterTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.tools.config.wizard.LabelConfigurationUpdate;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.TaskPriority;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClearCounterLabelUpdate extends AbstractLabelUpdate {

    /**
     * Must not be null, because generateTasks, toString and equals all read its size.
     */
    private final List<LabelCounter> counters;

    public ClearCounterLabelUpdate(List<LabelCounter> counters, boolean proceedIfFailed) {
        super(proceedIfFailed);
        this.counters = counters;
    }

    @Override
    public Collection<ExecutableUpdate> generateTasks(Collection<LabelId> labels,
                                                      SimpleESLServerProcessing processing) {

        Collection<Task> tasks = new ArrayList<Task>();
        // Guava splits the list into consecutive sublists of at most 2. For example, 5 counters
        // give [0,1], [2,3] and [4], so each label gets 3 tasks. An empty list gives no tasks at
        // all.
        List<List<LabelCounter>> counterPartition = Lists.partition(counters, 2);
        for (LabelId labelId : labels) {
            for (List<LabelCounter> countersPartition : counterPartition) {
                // The same chunk lists are handed to the task for every label.
                tasks.add(new ResetCounterTask(labelId, TaskPriority.DEFAULT, 0, false, countersPartition));
            }
        }

        Collection<ExecutableUpdate> updates = new ArrayList<ExecutableUpdate>();
        updates.add(new LabelConfigurationUpdate(toString(), tasks, IsProceedIfFailed()));
        return updates;
    }

    public List<LabelCounter> getCounters() {
        return counters;
    }

    @Override
    public String toString() {
        // For example, counters named X and Y give "Reset counter(s): X, Y", and an empty list
        // gives "Reset counter(s): " with nothing after it.
        StringBuilder builder = new StringBuilder("Reset counter(s): ");
        for (int i = 0; i < counters.size(); i++) {
            builder.append(counters.get(i).getCounterName());
            if (i != counters.size() - 1) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof ClearCounterLabelUpdate) {
            // The proceed-if-failed flag is not compared.
            ClearCounterLabelUpdate other = (ClearCounterLabelUpdate) obj;
            // Lists of the same size compare all their entries, by identity and
            // in order.
            if (other.counters.size() == counters.size()) {
                for (int i = 0; i < counters.size(); i++) {
                    if (other.counters.get(i) != counters.get(i)) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public LabelFilter getLabelFilter() {
        // No filtering is needed
        return null;
    }

}
