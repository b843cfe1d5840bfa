/*
 * Holds an external command task that carries an ordered list of label counters. The counters
 * arrive either all at once through the collection constructor or one at a time through
 * addCounter, and callers read them back only as a read-only view.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ResetCounterUpdateTask extends ExternalCommandUpdateTask{

    private final List<LabelCounter> counters;


    public ResetCounterUpdateTask(UUID id, Address address, TaskPriority priority, Collection<LabelCounter> counters) {
        super(id, address, priority);
        this.counters = new ArrayList<>();
        // Goes through addCounter, so counters keep the collection's iteration order and
        // duplicates are kept.
        for (LabelCounter counter : counters) {
            addCounter(counter);
        }
    }

    public ResetCounterUpdateTask(UUID id, Address address, TaskPriority priority) {
        super(id, address, priority);
        this.counters = new ArrayList<>();
    }

    public List<LabelCounter> getCounters() {
        // The view shows later addCounter calls but rejects changes made through it.
        return Collections.unmodifiableList(counters);
    }

    public int getSensorCount() {
        return counters.size();
    }

    public void addCounter(LabelCounter counter) {
        counters.add(counter);
    }
}
