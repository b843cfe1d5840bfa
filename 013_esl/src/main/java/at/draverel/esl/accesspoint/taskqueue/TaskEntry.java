/*
 * Wraps one update task with its select-on-data flag; extending Trove's TLinkableAdapter lets each
 * entry be linked directly into a Trove linked list.
 */
package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.updatetask.UpdateTask;

import gnu.trove.list.TLinkableAdapter;

public class TaskEntry<T extends UpdateTask> extends TLinkableAdapter<TaskEntry<T>> {

    private static final long serialVersionUID = -2802304363617285282L;
    private final T updateTask;
    /**
     * Fixed at construction; reports whether the task may be selected on data.
     */
    private final boolean selectOnData;

    public TaskEntry( T updateTask, boolean selectOnData ) {
        this.updateTask = updateTask;
        this.selectOnData = selectOnData;
    }

    public T getUpdateTask() {
        return updateTask;
    }

    public boolean isSelectOnData() {
        return selectOnData;
    }

}
