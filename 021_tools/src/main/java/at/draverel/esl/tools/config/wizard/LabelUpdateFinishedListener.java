/*
 * Callbacks for a multi-step label update run: the start and end of each update iteration with its
 * tasks, each finished task with its error, and the end of the whole list of updates.
 */
package at.draverel.esl.tools.config.wizard;

import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.updatetask.ExternalUpdateTask;

import java.util.Collection;
import java.util.List;

public interface LabelUpdateFinishedListener {

    void updateFinished(List<ExecutableUpdate> updates);

    void updateIterationFinished(ExecutableUpdate update, Collection<Task> remainingTasks);

    void updateIterationStarted(ExecutableUpdate update, Collection<Task> tasks);

    void taskFinished(ExternalUpdateTask updateTask, Task task, UpdateError updateError);

}
