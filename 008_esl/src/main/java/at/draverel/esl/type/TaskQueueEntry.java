/*
 * Pairs a task with the transaction it belongs to, so the two can be queued together and ordered
 * by TaskQueueEntryPriorityComparator.
 */
package at.draverel.esl.type;

import at.draverel.esl.tasks.Task;

public class TaskQueueEntry {
    private final TaskTransaction transaction;
    private final Task task;
    
    public TaskQueueEntry(final TaskTransaction transaction, final Task task) {
        this.transaction = transaction;
        this.task = task;
    }
    
    public TaskTransaction getTransaction() {
        return transaction;
    }
    
    public Task getTask() {
        return task;
    }
}
