/*
 * Orders task queue entries by the priority code of each entry's task.
 */
package at.draverel.esl.type;

import java.util.Comparator;

public class TaskQueueEntryPriorityComparator implements Comparator<TaskQueueEntry> {

    @Override
    public int compare(final TaskQueueEntry taskQueueEntry1, final TaskQueueEntry taskQueueEntry2) {
        // orders entries by descending priority code
        return taskQueueEntry2.getTask().getPriority().getPriorityCode() - taskQueueEntry1.getTask().getPriority().getPriorityCode();
    }
}
