/*
 * Command task naming which counters the addressed label should reset. They are kept as an ordered
 * list, filled from the constructor collection or by later addCounter calls, and duplicates are
 * kept as given.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ResetCounterUpdateTask extends CommandUpdateTask {
    private final List<LabelCounter> counters;

    public ResetCounterUpdateTask(final UUID taskId, final Address address, final TaskPriority priority, final Collection<LabelCounter> counters) {
        super(taskId, address, priority);
        this.counters = new ArrayList<LabelCounter>();
        for (final LabelCounter counter : counters) {
            addCounter(counter);
        }
    }

    public ResetCounterUpdateTask(final UUID taskId, final Address address, final TaskPriority priority) {
        super(taskId, address, priority);
        counters = new ArrayList<LabelCounter>();
    }

    /**
     * Read-only view of the live list, so counters added later through addCounter show up in it.
     */
    public List<LabelCounter> getCounters() {
        return Collections.unmodifiableList(counters);
    }

    /**
     * Returns the number of listed counters, the same as getCounters().size().
     */
    public int getSensorCount() {
        return counters.size();
    }

    public void addCounter(final LabelCounter counter) {
        counters.add(counter);
    }
}
