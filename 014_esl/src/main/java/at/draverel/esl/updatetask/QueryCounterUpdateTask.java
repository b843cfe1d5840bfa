package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * This update task can be used to query the current label counter.
 *
 */
public class QueryCounterUpdateTask extends CommandUpdateTask {

    /**
     * These are parallel lists: values.get(i) is the value of counters.get(i). Every change must
     * keep both lists at the same size and index.
     */
    private final ArrayList<LabelCounter> counters = new ArrayList<>();
    private final ArrayList<Integer> values = new ArrayList<>();

    /**
     * Creates a new query counter update task for the given counters.
     *
     * @param taskId   The ID of the task.
     * @param address  The address of the label to query the counters from.
     * @param priority The tasks priority.
     * @param counters The counters to query.
     * @see LabelCounter
     */
    public QueryCounterUpdateTask(UUID taskId, Address address, TaskPriority priority,
                                  Collection<LabelCounter> counters) {
        // Each counter starts with a null value until setCounterValue is called. The collection's
        // iteration order fixes the index order.
        super(taskId, address, priority);

        // initialize the values
        for (LabelCounter counter : counters) addCounter(counter, null);
    }

    /**
     * Creates a new query counter update task without providing any counters.
     * The counters needs then be added by {@link #addCounter(LabelCounter, Integer)}.
     *
     * @param taskId   The ID of the task.
     * @param address  The address of the label to query the counters from.
     * @param priority The tasks priority.
     */
    public QueryCounterUpdateTask(UUID taskId, Address address, TaskPriority priority) {
        super(taskId, address, priority);
    }

    /**
     * Returns an unmodifiable list of counters this update task queries.
     *
     * @return The list of counters.
     * @see #getCounterValue(LabelCounter)
     */
    public List<LabelCounter> getCounters() {
        return Collections.unmodifiableList(this.counters);
    }

    /**
     * @return The number of counters that this update task queries.
     */
    public int getSensorCount() {
        // Counts entries, so a counter added twice counts twice.
        return this.counters.size();
    }

    /**
     * Adds a new counter to the query.
     *
     * @param counter The counter to add.
     * @param value   The initial value of the counter.
     */
    public void addCounter(LabelCounter counter, Integer value) {
        // Inserting at the current size appends to both lists and keeps them aligned.
        int loc = this.counters.size();
        this.counters.add(loc, counter);
        this.values.add(loc, value);
    }

    /**
     * Returns the value of a counter.
     *
     * @param counter The counter to get the value from.
     * @return The value of the counter.
     * @see #getCounters()
     */
    public Integer getCounterValue(LabelCounter counter) {
        // A counter that was never added gives index -1, and get then throws
        // IndexOutOfBoundsException. Duplicates always resolve to the first entry. The result is
        // null until a value is set.
        int loc = this.counters.indexOf(counter);
        return this.values.get(loc);
    }

    /**
     * Sets the value of a counter.
     *
     * @param counter The counter to set the value of.
     * @param value   The value of the counter.
     */
    public void setCounterValue(LabelCounter counter, int value) {
        // Same lookup as getCounterValue: an unknown counter throws, and only the first of
        // duplicate entries is updated.
        int loc = this.counters.indexOf(counter);
        this.values.set(loc, value);
    }
}
