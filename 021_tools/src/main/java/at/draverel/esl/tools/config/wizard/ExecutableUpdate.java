/*
 * Contract for one step of a label update run: it exposes its tasks and description, takes each
 * finished task, and reports completion, failure, remaining tasks, results and whether to continue
 * after failure.
 */
package at.draverel.esl.tools.config.wizard;

import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.update.LabelUpdateResult;
import at.draverel.esl.updatetask.ExternalUpdateTask;

import java.util.Collection;

public interface ExecutableUpdate {

    boolean isFinished();

    Collection<ExternalUpdateTask> getUpdateTasks();

    Collection<Task> getAllTasks();

    String getDescription();

    boolean isFailed();

    Collection<Task> getRemainingTasks();

    void taskFinished(ExternalUpdateTask updateTask, Task task);

    Collection<LabelUpdateResult> getResults();

    boolean isProceedIfFailed();
}
