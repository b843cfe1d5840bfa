package at.draverel.esl.processing;

import at.draverel.esl.accesspoint.AccessPointServiceClient;
import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.core.UpdateCreationException;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.persistence.dataset.WebserviceTransaction;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Buffers update tasks for one access point and hands them over in bounded batches. Abort and
 * removal requests from other threads are matched against tasks that are still queued.
 */
public class SimpleAccessPointCommunication {

    static ESLLogger logger = ESLLogger.getLogger(SimpleAccessPointCommunication.class);

    private static final int ACCESSPOINT_MAX_SEND_TASKS_COUNT = 10000;  // Max task count to send in one task batch

    private static final int ACCESSPOINT_MAX_SEND_TASKS_SIZE = 1024 * 1024;  // Max task size (= 1 MB) to send in one batch

    private static final int ACCESSPOINT_MAX_TOTAL_TASKS_COUNT = 50000;  // Max tasks to be stored on Access Point

    private static final int ACCESSPOINT_MAX_TOTAL_TASKS_SIZE = 6 * 1024 * 1024;  // Max tasks size (= 6 MB) to be stored on Access Point

    private static final int MAX_TASK_BATCH_COUNT = 500;


    private final AccessPointServiceClient accessPointService;

    private final ConcurrentLinkedQueue<ExternalUpdateTask> unassignedUpdateTasks = new ConcurrentLinkedQueue<ExternalUpdateTask>();

    private final ConcurrentLinkedQueue<UUID> tasksToAbort = new ConcurrentLinkedQueue<UUID>();

    private final ConcurrentLinkedQueue<UUID> tasksToRemove = new ConcurrentLinkedQueue<UUID>();

    private final Map<UUID, Task> taskMapping = new ConcurrentHashMap<UUID, Task>();

    private final Map<UUID, TaskTransaction> transactionMapping = new ConcurrentHashMap<UUID, TaskTransaction>();

    private final SimpleESLProcessing processing;


    public SimpleAccessPointCommunication(SimpleESLProcessing processing,
                                          AccessPointServiceClient accessPointService) {
        this.processing = processing;
        this.accessPointService = accessPointService;
    }


    public void scheduleUpdateTask(TaskTransaction transaction, Task task, ExternalUpdateTask updateTask) {
        synchronized (unassignedUpdateTasks) {
            // Keyed by the update task id. The entries are read only to build an error task when
            // scheduling fails.
            taskMapping.put(updateTask.getTaskId(), task);
            transactionMapping.put(updateTask.getTaskId(), transaction);
            unassignedUpdateTasks.add(updateTask);
        }
    }

    public void sendScheduledUpdateTasks(AccessPointServiceStatus serviceStatus)
            throws WebserviceException, SerializeException {
        // process unassigned update tasks (to a certain count)
        if (serviceStatus != null && !unassignedUpdateTasks.isEmpty()) {
            int currentTaskCount = serviceStatus.getTasksCount();
            int currentTaskSize = serviceStatus.getTasksSize();

            logger.debug("%d unassigned tasks", unassignedUpdateTasks.size());

            if (accessPointService.getScheduledUpdateTaskCount() < ACCESSPOINT_MAX_SEND_TASKS_COUNT &&
                    accessPointService.getScheduledUpdateTasksSize() < ACCESSPOINT_MAX_SEND_TASKS_SIZE &&
                    currentTaskCount < ACCESSPOINT_MAX_TOTAL_TASKS_COUNT &&
                    currentTaskSize < ACCESSPOINT_MAX_TOTAL_TASKS_SIZE) {

                // Limits are rechecked per task because the counters grow inside the loop.
                // currentTaskCount starts at the access point's reported count and counts against
                // the total limits; the batch cap counts the tasks scheduled for this send.
                while (accessPointService.getScheduledUpdateTaskCount() < ACCESSPOINT_MAX_SEND_TASKS_COUNT &&
                        accessPointService.getScheduledUpdateTasksSize() < ACCESSPOINT_MAX_SEND_TASKS_SIZE &&
                        currentTaskCount < ACCESSPOINT_MAX_TOTAL_TASKS_COUNT &&
                        currentTaskSize < ACCESSPOINT_MAX_TOTAL_TASKS_SIZE &&
                        unassignedUpdateTasks.size() > 0 &&
                        accessPointService.getScheduledUpdateTaskCount() < MAX_TASK_BATCH_COUNT) {

                    final ExternalUpdateTask updateTask = unassignedUpdateTasks.poll();

                    // does the unassigned update task have to be removed from the internal tasks? (issued by another thread)
                    if (taskScheduledForRemoval(updateTask.getTaskId())) {
                        handleUnassignedTaskRemoval(updateTask);
                        continue;
                    }

                    // does the unassigned update task have to be aborted? (issued by another thread)
                    if (taskScheduledForAbort(updateTask.getTaskId())) {
                        // set canceled status
                        handleUnassignedTaskAbort(updateTask);
                        continue;
                    }

                    try {
                        accessPointService.scheduleUpdateTask(updateTask);
                        // Once the service has accepted the task, its mappings are no longer
                        // needed for error reporting.
                        taskMapping.remove(updateTask.getTaskId());
                        transactionMapping.remove(updateTask.getTaskId());
                        currentTaskCount++;
                        currentTaskSize += updateTask.getSize();
                    } catch (UpdateCreationException exc) {
                        final Task task = taskMapping.get(updateTask.getTaskId());
                        final TaskTransaction transaction = transactionMapping.get(updateTask.getTaskId());

                        final ErrorTask errorTask = new ErrorTask(task, exc.getUpdateError());
                        processing.processErrorTask(transaction, errorTask, new WebserviceTransaction());
                    }
                }

                logger.debug("Sending %d (%d) scheduled tasks to access point %d (tasks: %d, size: %d)",
                        accessPointService.getScheduledUpdateTaskCount(),
                        accessPointService.getScheduledUpdateTasksSize(),
                        accessPointService.getAccessPointId(),
                        currentTaskCount, currentTaskSize);
                // Called even if the loop handed over nothing, for example when every polled task
                // was removed, aborted or failed.
                accessPointService.sendScheduledUpdateTasks();
            }
        }

        // When nothing is queued, pending abort and removal ids can no longer match a queued task,
        // so they are discarded together with the mappings. This also runs when serviceStatus is
        // null.
        synchronized (unassignedUpdateTasks) {
            if (unassignedUpdateTasks.isEmpty()) {
                // clear mappings
                taskMapping.clear();
                transactionMapping.clear();
                tasksToAbort.clear();
                tasksToRemove.clear();
            }
        }
    }

    private void handleUnassignedTaskAbort(ExternalUpdateTask updateTask) {
        updateTask.changeStatus(UpdateTaskStatus.CANCELED, null);

        // Cleanup abort mappings
        tasksToAbort.remove(updateTask.getTaskId());
        taskMapping.remove(updateTask.getTaskId());
        transactionMapping.remove(updateTask.getTaskId());

        // Reported back as a single CANCELED update task for this access point.
        processing.processUpdateTasks(accessPointService.getAccessPointId(), Collections.singleton(updateTask));
    }

    /**
     * A task that was never handed to the access point needs no status change. Only the pending
     * removal id is dropped.
     */
    private void handleUnassignedTaskRemoval(ExternalUpdateTask updateTask) {
        // if the task is not scheduled, there is no need to schedule it for removal, because it was never scheduled
        // just remove it from the removal mapping
        tasksToRemove.remove(updateTask.getTaskId());
    }

    private boolean taskScheduledForAbort(UUID taskId) {
        return tasksToAbort.contains(taskId);
    }

    private boolean taskScheduledForRemoval(UUID taskId) {
        return tasksToRemove.contains(taskId);
    }

    /**
     * Schedule the task for removal for this access point.
     *
     * @param taskId the task id to send to the access point
     */
    public void scheduleTaskForRemoval(UUID taskId) {

        // We may only remove the task from the internal tasks, if the task was already generated
        if (taskMapping.containsKey(taskId)) {
            tasksToRemove.add(taskId);
        }
        // Also remove the task from the access point itself
        accessPointService.scheduleTaskForRemoval(taskId);
    }

    /**
     * Send scheduled remove requests to the access point.
     */
    public void sendScheduledRemoveRequests()
            throws WebserviceException, SerializeException {
        accessPointService.sendScheduledRemoveRequests();
    }

    /**
     * Schedule the task for aborting it on this access point.
     *
     * @param taskId the task id to send the abort request for
     */
    public void scheduleTaskForAborting(UUID taskId) {

        // We may only abort the client-side task, if the task was already generated
        if (taskMapping.containsKey(taskId)) {
            tasksToAbort.add(taskId);
        }
        // Also abort the task on the access point
        accessPointService.scheduleTaskForAborting(taskId);
    }

    /**
     * Send the abort tasks to the access point.
     *
     * @throws at.draverel.toolkit.http.WebserviceException the exception if the webservice could not be reached
     */
    public void sendScheduledAbortRequests()
            throws WebserviceException, SerializeException {
        accessPointService.sendScheduledAbortRequests();
    }
}
