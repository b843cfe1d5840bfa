/*
 * Tracks one batch of label tasks as an executable update. Each finished task is stored as a
 * result keyed by that task. Completion, failure and the tasks to retry are all derived by
 * comparing those results with the task collection. The collection is held by reference, so tasks
 * added to it later, as the firmware subclass does, raise the expected result count.
 */
package at.draverel.esl.tools.config.wizard;

import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.update.LabelUpdateResult;
import at.draverel.esl.updatetask.ExternalUpdateTask;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LabelConfigurationUpdate implements ExecutableUpdate {

    private final String description;
    protected final Collection<Task> taskCollection;
    /**
     * Keyed by task, so a second finish for the same task replaces its result rather than counting
     * twice.
     */
    protected final Map<Task, LabelUpdateResult> results = new HashMap<>();
    private final boolean proceedIfFailed;

    public LabelConfigurationUpdate(String description, Collection<Task> taskCollection, boolean proceedIfFailed) {
        this.taskCollection = taskCollection;
        this.proceedIfFailed = proceedIfFailed;
        this.description = description;
    }

    @Override
    public void taskFinished(ExternalUpdateTask updateTask, Task task) {
        results.put(task, LabelUpdateResult.createResult(task, updateTask));
    }

    @Override
    public boolean isFinished() {
        // Done once there is one result per task; for example, three tasks with two results gives
        // false.
        return results.size() == getResultCount();
    }

    public int getResultCount() {
        return taskCollection.size();
    }

    @Override
    public Collection<ExternalUpdateTask> getUpdateTasks() {
        // A live view over the results map, so it shows later finishes without copying.
        return Collections2.transform(results.values(), new Function<LabelUpdateResult, ExternalUpdateTask>() {
            @Override
            public ExternalUpdateTask apply(LabelUpdateResult result) {
                return result.getUpdateTask();
            }
        });
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean isFailed() {
        // True as soon as any recorded result is unsuccessful; with no results yet it is false.
        return Collections2.filter(results.values(), new Predicate<LabelUpdateResult>() {
            @Override
            public boolean apply(LabelUpdateResult result) {
                return !result.getStatus().isSuccessful();
            }
        }).size() > 0;
    }

    @Override
    public Collection<Task> getRemainingTasks() {
        // Only tasks whose recorded result failed are returned; tasks still without a result are
        // not included.
        return Collections2.transform(Collections2.filter(results.values(), new Predicate<LabelUpdateResult>() {
            @Override
            public boolean apply(LabelUpdateResult result) {
                return !result.getStatus().isSuccessful();
            }
        }), new Function<LabelUpdateResult, Task>() {
            @Override
            public Task apply(LabelUpdateResult result) {
                return result.getTask();
            }
        });
    }

    @Override
    public Collection<Task> getAllTasks() {
        return taskCollection;
    }

    @Override
    public Collection<LabelUpdateResult> getResults() {
        return Collections.unmodifiableCollection(results.values());
    }

    @Override
    public boolean isProceedIfFailed() {
        return proceedIfFailed;
    }

}
