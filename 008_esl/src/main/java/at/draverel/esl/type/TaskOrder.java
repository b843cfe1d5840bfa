/*
 * Groups tasks under a title, an external id and a correlation id. The shorter constructors chain
 * into the full one: a single task is wrapped in a one-element list, a missing title becomes null,
 * a missing external id becomes 0 and a missing correlation id becomes null. getPartitions splits
 * the tasks into smaller orders that keep the same identifying values.
 */
package at.draverel.esl.type;

import at.draverel.esl.tasks.Task;
import at.draverel.toolkit.collection.PartitionedListIterator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TaskOrder {
    private final String title;
    private final long externalId;
    private final String correlationId;
    private final List<Task> tasks;

	public TaskOrder(Task task) {
        this(Collections.singletonList(task));
    }

    public TaskOrder(String title, long externalId, Task task) {
        this(title, externalId, Collections.singletonList(task));
    }

	public TaskOrder(List<Task> tasks) {
        this(null, 0, tasks);
    }

    public TaskOrder(String title, long externalId, List<Task> tasks) {
        this(title, externalId, null, tasks);
    }

    /**
     * @param correlationId Caller's id that groups the order's tasks; null if none.
     */
    public TaskOrder(String title, long externalId, String correlationId, List<Task> tasks) {
        this.title = title;
        this.externalId = externalId;
        this.correlationId = correlationId;
        // The list is stored without copying, so later changes the caller makes to it show up in
        // getTasks and getSize.
        this.tasks = tasks;
    }

	public String getTitle() {
        return title;
    }
	
	public long getExternalId() {
        return externalId;
    }

	public String getCorrelationId() {
        return correlationId;
    }

	/**
	 * The returned view is read-only, but it still follows the stored list.
	 */
	public List<Task> getTasks() {
        return Collections.unmodifiableList(tasks);
    }

	public int getSize() {
        return tasks.size();
    }

	/**
	 * Every partition keeps this order's title, external id and correlation id. The partition iterator is created
	 * once, here, so every iterator() call shares it. A second pass continues where the first
	 * stopped.
	 */
	public Iterable<TaskOrder> getPartitions(final int partitionSize) {
        final Iterable<List<Task>> listPartitions = PartitionedListIterator.createPartitions(tasks, partitionSize);
        // Because this iterator lives outside the Iterable, the iterator() method below hands out
        // wrappers around the same cursor.
        final Iterator<List<Task>> partitionsIterator = listPartitions.iterator();
        return new Iterable<TaskOrder>() {

            @Override
            public Iterator<TaskOrder> iterator() {
                return new Iterator<TaskOrder>() {

                    @Override
                    public boolean hasNext() {
                        return partitionsIterator.hasNext();
                    }

                    @Override
                    public TaskOrder next() {
                        // Each call builds a new TaskOrder around the next list of tasks,
                        // repeating this order's three identifying values.
                        return new TaskOrder(title, externalId, correlationId, partitionsIterator.next());
                    }

                    @Override
                    public void remove() {
                        // Partitions cannot be removed through this iterator.
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
	}
}
