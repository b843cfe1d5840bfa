/*
 * Callback told which tasks were aborted, delivered together as one collection.
 */
package at.draverel.esl.processing;

import at.draverel.esl.tasks.Task;

import java.util.Collection;

public interface TaskAbortedListener {

    void tasksAborted(Collection<Task> abortedTasks);

}
