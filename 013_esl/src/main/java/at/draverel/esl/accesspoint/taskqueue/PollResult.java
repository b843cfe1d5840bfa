/*
 * Pairs the task a poll selected, which is null when none was selected, with the number of entries
 * removed during that poll.
 */
package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.updatetask.UpdateTask;

public class PollResult<T extends UpdateTask> {
    private T updateTask;
    private int numRemovedEntries;

    public PollResult(T updateTask, int numRemovedEntries) {
        this.updateTask = updateTask;
        this.numRemovedEntries = numRemovedEntries;
    }

    public T getUpdateTask() {
        return updateTask;
    }

    public int getNumRemovedEntries() {
        return numRemovedEntries;
    }
}
