/*
 * Adapts the shared ESL processing base class to the update task generator contract for a single
 * access point. Callbacks from the access point, such as wakeup statistics, service status, failed
 * queries and error tasks, are passed on to the base class or fanned out to the registered
 * listener sets. Generated tasks are queued through the base class first and then announced to
 * add-task listeners along with their retry count. The listener sets are copy-on-write, so a
 * listener registered or removed from another thread does not disturb a notification loop already
 * running, which iterates over a snapshot. Label info listeners, join requests and update task
 * listener removal are accepted here but have no effect.
 */
package at.draverel.esl.processing;

import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.UpdateTaskListener;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.toolkit.InitializationException;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class communicates with an access point and will process any incoming data received via its callback.
 */
public class SimpleAccessPointUpdateTaskGenerator extends SimpleESLProcessing implements UpdateTaskGenerator {
    
    /**
     * Last ping interval the access point reported in its service status; it stays 0 until the
     * first status arrives.
     */
    private int currentPingIntervalInMinutes;
    /**
     * Registering the same listener twice keeps one entry, so it is notified only once per event.
     */
    private Set<ServiceStatusListener> serviceStatusListeners = new CopyOnWriteArraySet<ServiceStatusListener>();
    private Set<AddTaskListener> addTaskListeners = new CopyOnWriteArraySet<AddTaskListener>();
    private Set<TaskErrorListener> taskErrorListeners = new CopyOnWriteArraySet<TaskErrorListener>();
    private Set<TaskAbortedListener> taskAbortedListeners = new CopyOnWriteArraySet<TaskAbortedListener>();
    
    public SimpleAccessPointUpdateTaskGenerator(String accessPointConnectionString, int maxProcessingIterations,
                                                boolean runInBackground, boolean sendAcceptAllLabels) throws InitializationException {
        // The second and fourth base arguments are fixed to false and true; only the connection
        // string, iteration limit, background flag and accept-all flag come from the caller.
        super(accessPointConnectionString, false, maxProcessingIterations, true, runInBackground, sendAcceptAllLabels);
    }
    
    @Override
    public void processWakeupStatistics(Collection<WakeupStatistic> receivedWakeupStatistics) {
        // Each statistic is handed to the base class one at a time, in the collection's iteration
        // order.
        for (WakeupStatistic wakeupStatistic : receivedWakeupStatistics) {
            super.notifyReceivedWakeup(wakeupStatistic);
        }
    }
    
    @Override
    public void addTasks(Collection<? extends Task> tasks) {
        super.addTasks(tasks);
    }
    
    @Override
    public void processJoinRequests(Collection<JoinRequest> joinRequests) {
        // ignore
    }
    
    @Override
    public void failedToQueryAccessPoint(AccessPointService accessPoint) {
        // Listeners receive null in place of a status to mark that the access point could not be
        // queried.
        if (serviceStatusListeners != null) {
            for (ServiceStatusListener serviceStatusListener : serviceStatusListeners) {
                serviceStatusListener.notifyServiceStatus(null);
            }
        }
    }
    
    @Override
    public void processErrorTask(TaskTransaction transaction, final ErrorTask errorTask, Transaction<?> datasetTransaction) {
        // Each error task gets a fresh random id, so two errors for the same label produce two
        // distinct update tasks.
        UUID taskId = UUID.randomUUID();
        // The update task is addressed to the error task's label and keeps its priority; the empty
        // braces make an anonymous subclass.
        ExternalUpdateTask updateTask = new ExternalUpdateTask(taskId, errorTask.getLabelId().toAddress(), errorTask.getPriority()) {
            // anonymous ExternalUpdateTask used for error task
        };
        // The ERROR status and the error detail are set before any listener sees the task.
        updateTask.changeStatus(UpdateTaskStatus.ERROR, errorTask.getUpdateError());
        // The error task is passed both as the task and as the error task.
        notifyErrorTaskAdded(errorTask, errorTask, updateTask);
    }
    
    private void notifyErrorTaskAdded(Task task, ErrorTask errorTask, UpdateTask updateTask) {
        if (taskErrorListeners != null) {
            for (TaskErrorListener taskErrorListener : taskErrorListeners) {
                taskErrorListener.notifyErrorTaskAdded(task, errorTask, updateTask);
            }
        }
    }
    
    @Override
    public void removeAllWaitingTasksFromAccessPoint() {
        removeAllTasksFromAccessPoint();
    }
    
    @Override
    public void removeAllLabelsFromAccessPoint() {
        super.removeAllLabelsFromAccessPoint();
    }
    
    @Override
    public void taskGenerated(Collection<? extends Task> generatedTasks, int retryCount) {
        // Tasks are handed to the base class before listeners are told, so every announced task
        // has already been passed on for queuing.
        addTasks(generatedTasks);
        notifyAddTaskListener(generatedTasks, retryCount);
    }
    
    private void notifyAddTaskListener(Collection<? extends Task> addedTasks, int retryCount) {
        for (AddTaskListener addTaskListener : addTaskListeners) {
            addTaskListener.taskAdded(addedTasks, retryCount);
        }
    }
    
    @Override
    public void unregisterUpdateTaskListener(UpdateTaskListener updateTaskListener) {
        // ignore
    }
    
    @Override
    public void processServiceStatus(AccessPointService accessPoint, AccessPointServiceStatus accessPointServiceStatus) {
        // The interval is stored before listeners run, so a listener calling
        // getCurrentPingIntervalInMinutes already sees the new value.
        currentPingIntervalInMinutes = accessPointServiceStatus.getPingIntervall();
        if (serviceStatusListeners != null) {
            for (ServiceStatusListener serviceStatusListener : serviceStatusListeners) {
                serviceStatusListener.notifyServiceStatus(accessPointServiceStatus.getServiceStatus());
            }
        }
        // The base class handles the status only after all registered listeners have been
        // notified.
        super.processServiceStatus(accessPoint, accessPointServiceStatus);
    }
    
    @Override
    public int getCurrentPingIntervalInMinutes() {
        return currentPingIntervalInMinutes;
    }
    
    @Override
    public void unregisterServiceStatusListener(ServiceStatusListener serviceStatusListener) {
        this.serviceStatusListeners.remove(serviceStatusListener);
    }
    
    @Override
    public void registerServiceStatusListener(ServiceStatusListener serviceStatusListener) {
        this.serviceStatusListeners.add(serviceStatusListener);
    }
    
    @Override
    public void unregisterLabelInfoListener(LabelInfoListener labelInfoListener) {
        // ignore
    }
    
    @Override
    public void registerLabelInfoListener(LabelInfoListener labelInfoListener) {
        // ignore
    }
    
    @Override
    public void unregisterAddTaskListener(AddTaskListener addTaskListener) {
        this.addTaskListeners.remove(addTaskListener);
    }
    
    @Override
    public void registerAddTaskListener(AddTaskListener addTaskListener) {
        this.addTaskListeners.add(addTaskListener);
    }
    
    @Override
    public void unregisterTaskErrorListener(TaskErrorListener taskErrorListener) {
        this.taskErrorListeners.remove(taskErrorListener);
    }
    
    @Override
    public void registerTaskErrorListener(TaskErrorListener taskErrorListener) {
        this.taskErrorListeners.add(taskErrorListener);
    }
    
    @Override
    public void unregisterTaskAbortedListener(TaskAbortedListener taskAbortedListener) {
        this.taskAbortedListeners.remove(taskAbortedListener);
    }
    
    @Override
    public void registerTaskAbortedListener(TaskAbortedListener taskAbortedListener) {
        this.taskAbortedListeners.add(taskAbortedListener);
    }
    
    @Override
    public void setProcessingIterations(int processingIterations) {
        // Overwrites the iteration limit that the constructor passed to the base class.
        super.maxProcessingIterations = processingIterations;
    }
    
    @Override
    public void abortTasks(Collection<UUID> taskIds) {
        super.addTasksToAbort(taskIds);
    }
    
}
