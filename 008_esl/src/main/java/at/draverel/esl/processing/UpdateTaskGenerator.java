/*
 * Declares the contract for components that hold tasks, process them and report to registered
 * listeners. Because it extends TaskGenerationListener, an implementation can itself be fed
 * batches through taskGenerated. It also adds update-task and wakeup notification and, through
 * Shutdownable, shutdown.
 */
package at.draverel.esl.processing;

import at.draverel.esl.core.UpdateTaskNotifier;
import at.draverel.esl.core.WakeupNotifier;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.Shutdownable;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface UpdateTaskGenerator extends TaskGenerationListener, UpdateTaskNotifier, WakeupNotifier, Shutdownable {

    public int getCurrentPingIntervalInMinutes();

    public Collection<Task> getWaitingTasks();

    public void setLabelsForSendingRoamingTable(List<Address> addresses, boolean forceSendRoamingTable);

    public void removeAllLabelsFromAccessPoint();

    public void removeAllWaitingTasksFromAccessPoint();

    /**
     * Accepts a collection of any Task subtype, matching the parameter type of taskGenerated.
     */
    public void addTasks(Collection<? extends Task> tasks);

    public void setPingIntervalInMinutes(int pingInterval);

    public void setRoamingValidTimeInMinutes(int roamingValidTimeInMinutes);

    /**
     * Looks up a single task by the same UUID kind that abortTasks takes in bulk.
     */
    public Task getTaskForTaskId(UUID taskId);

    public void setRunWithoutTasks(boolean runWithoutTasks);

    /**
     * start begins the work and isFinished reports on it; setRunWithoutTasks and
     * setProcessingIterations adjust that run.
     */
    public void start();

    public boolean isFinished();

    public void unregisterServiceStatusListener(ServiceStatusListener newStatusListener);

    public void registerServiceStatusListener(ServiceStatusListener newStatusListener);

    public void unregisterAddTaskListener(AddTaskListener addTaskListener);

    public void registerAddTaskListener(AddTaskListener addTaskListener);

    public void unregisterTaskErrorListener(TaskErrorListener taskErrorListener);

    public void registerTaskErrorListener(TaskErrorListener taskErrorListener);

    public void unregisterTaskAbortedListener(TaskAbortedListener taskAbortedListener);

    public void registerTaskAbortedListener(TaskAbortedListener taskAbortedListener);

    public void setProcessingIterations(int maxProcessingIterations);

    public void registerLabelInfoListener(LabelInfoListener labelInfoListener);

    public void unregisterLabelInfoListener(LabelInfoListener labelInfoListener);

    public void abortTasks(Collection<UUID> taskIds);
}
