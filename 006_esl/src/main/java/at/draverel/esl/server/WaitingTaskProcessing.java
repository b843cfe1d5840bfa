/*
 * Drives the label update lifecycle as a set of periodic processing tasks, registered in this
 * order: wait on the waiting-task cache, handle delayed tasks, assign unassigned waiting tasks to
 * access points, time out updates that could not be assigned, finish tasks reported back by access
 * points, time out assigned tasks, flag connection status, and process abort requests. Each step
 * that writes data opens its own batched transaction, commits it on success and rolls it back and
 * rethrows on any exception. The assignment step fills two shared collections: a per-access-point
 * priority queue that is drained within the same step, and a list of unassignable updates that
 * only the unassigned-timeout step reads and clears.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.DefaultPeriodicTasksExecutor;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.UpdateCreationException;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.licencing.FeatureUnlock;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelActivePageDataset;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.LabelPageContentDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.transaction.BatchUpdateTransactionSupplier;
import at.draverel.esl.tasks.ExecutableTask;
import at.draverel.esl.tasks.RegisterLabelTask;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.tasks.UpdateStatusFactory;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.update.Update;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.updatetask.UpdateTaskFactory;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Runs the steps registered in createProcessingTasks through the inherited periodic executor.
 */
public class WaitingTaskProcessing extends DefaultPeriodicTasksExecutor {

    /**
     * Batch size given to BatchUpdateTransactionSupplier for every transaction opened by the
     * processing steps.
     */
    private static final int MAX_UPDATE_BATCH_SIZE = 100;
    static ESLLogger logger = ESLLogger.getLogger(WaitingTaskProcessing.class);

    private final UpdateStatusFactory updateStatusFactory;
    private final UpdateTaskFactory updateTaskFactory;
    private final UpdateStatusUpdater updateStatusUpdater;
    private final AccessPointCommunication accessPointCommunication;
    private final WaitingTaskCache waitingTaskCache;
    private final FeatureUnlock featureUnlock;
    private final LabelInfoDataset labelInfoDataset;
    private final TransactionSupplier transactionSupplier;
    private final ScheduledAbortRequestProcessing scheduledAbortRequestProcessing;
    private final DelayedTaskProcessing delayedTaskProcessing;

    /**
     * Pairs a preassigned update with the wakeup statistic read when it was queued. Later,
     * scheduleUpdateTask takes the target access point id and the power status from that
     * statistic.
     */
    private static class PreassignedEntry implements Comparable<PreassignedEntry> {
        private final Update update;
        private final WakeupStatistic wakeupStatistic;
        public PreassignedEntry(Update update, WakeupStatistic wakeupStatistic) {
            this.update = update;
            this.wakeupStatistic = wakeupStatistic;
        }

        public Update getUpdate() {
            return update;
        }

        public WakeupStatistic getWakeupStatistic() {
            return wakeupStatistic;
        }

        private int getPriorityCode() {
            return update.getPriority().getPriorityCode();
        }

        // Higher priority codes are polled first
        @Override
        public int compareTo(PreassignedEntry other) {
            // Example: for codes 5 (this) and 2 (other) the result is 2 - 5 = -3, so this entry
            // sorts first, and PriorityQueue polls it first. Equal codes give 0, and PriorityQueue
            // does not define an order for them.
            return other.getPriorityCode() - getPriorityCode();
        }
    }
    /**
     * Keyed by access point id, one queue per access point. Filled by preassignUnassignedUpdate
     * and emptied at the end of each processUnassignedWaitingTasks call, so it holds nothing
     * between cycles.
     */
    private final Map<Integer, PriorityQueue<PreassignedEntry>> preassignedTasksQueue = new HashMap<Integer, PriorityQueue<PreassignedEntry>>();
    /**
     * Updates that had no usable access point during assignment. They stay here until the next
     * timeoutUnassignedTasks call, which checks them and then empties the list.
     */
    private final Collection<Update> unassignableTasks = new ArrayList<Update>();

    public WaitingTaskProcessing(final UpdateStatusFactory updateStatusFactory, final UpdateTaskFactory updateTaskFactory,
                                 final UpdateStatusUpdater updateStatusUpdater, final AccessPointCommunication accessPointCommunication,
                                 final WaitingTaskCache waitingTaskCache, final FeatureUnlock featureUnlock,
                                 final LabelInfoDataset labelInfoDataset, final TransactionSupplier transactionSupplier,
                                 final LabelPageContentDataset labelPageContentDataset, final LabelActivePageDataset labelActivePageDataset,
                                final ScheduledAbortRequestProcessing scheduledAbortRequestProcessing) throws InitializationException {
        super(false);
        this.updateStatusFactory = updateStatusFactory;
        this.updateTaskFactory = updateTaskFactory;
        this.updateStatusUpdater = updateStatusUpdater;
        this.accessPointCommunication = accessPointCommunication;
        this.waitingTaskCache = waitingTaskCache;
        this.featureUnlock = featureUnlock;
        this.labelInfoDataset = labelInfoDataset;
        this.transactionSupplier = transactionSupplier;
        this.scheduledAbortRequestProcessing = scheduledAbortRequestProcessing;
        // The two page datasets are used only to build this helper and are not kept as fields.
        delayedTaskProcessing = new DelayedTaskProcessing(updateStatusUpdater, labelPageContentDataset,
                labelActivePageDataset);
        // Runs after every field is set, because the anonymous tasks read these fields when they
        // run.
        createProcessingTasks();
    }

    private void createProcessingTasks() throws InitializationException {
        addProcessingTask(new ESLProcessingTask() {
            public void run() throws Exception {
                logger.debug("Wait for tasks (delayed or waiting)");
                // Passes the configured server reload sleep time, in seconds, to the cache's wait.
                waitingTaskCache.waitForTasks(Config.getServerReloadSleepTimeInSeconds());
            }
        });
        addProcessingTask(new ESLProcessingTask() {
            public void run() throws Exception {
                logger.debug("Processing delayed task");
                // Rethrowing after the rollback lets the executor see the failure. The same
                // pattern is repeated in the other transactional steps.
                Transaction<?> transaction = BatchUpdateTransactionSupplier.fromTransactionSupplier(transactionSupplier,
                        MAX_UPDATE_BATCH_SIZE).newTransaction();
                try {
                    processDelayedTasks(transaction);
                    transaction.commit();
                } catch (Exception exc) {
                    transaction.rollback();
                    throw exc;
                }
            }
        });
        addProcessingTask(new ESLProcessingTask() {
            public void run() throws Exception {
                logger.debug("Processing waiting tasks and assigning updates to access points");
                Transaction<?> transaction = BatchUpdateTransactionSupplier.fromTransactionSupplier(transactionSupplier,
                        MAX_UPDATE_BATCH_SIZE).newTransaction();
                try {
                    processUnassignedWaitingTasks(transaction);
                    transaction.commit();
                } catch (Exception exc) {
                    transaction.rollback();
                    throw exc;
                }
            }
        });
        addProcessingTask(new ESLProcessingTask() {
            public void run() throws Exception {
                logger.debug("Timing out unassigned tasks");
                Transaction<?> transaction = BatchUpdateTransactionSupplier.fromTransactionSupplier(transactionSupplier,
                        MAX_UPDATE_BATCH_SIZE).newTransaction();
                try {
                    timeoutUnassignedTasks(transaction);
                    transaction.commit();
                } catch (Exception exc) {
                    transaction.rollback();
                    throw exc;
                }
            }
        });
        addProcessingTask(new ESLProcessingTask() {
            public void run() throws Exception {
                logger.debug("Processing update tasks received from all access points");
                Transaction<?> transaction = BatchUpdateTransactionSupplier.fromTransactionSupplier(transactionSupplier,
                        MAX_UPDATE_BATCH_SIZE).newTransaction();
                try {
                    processUpdateTasksFromAccessPoints(transaction);
                    // Unlike the other steps, this one commits only when isCommitted reports that
                    // the transaction is still open.
                    if (!transaction.isCommitted())
                        transaction.commit();
                } catch (Exception exc) {
                    transaction.rollback();
                    throw exc;
                }
            }
        });
        addProcessingTask(new ESLProcessingTask() {
            public void run() throws Exception {
                logger.debug("Timing out assigned tasks (updates lost or no progress)");
                Transaction<?> transaction = BatchUpdateTransactionSupplier.fromTransactionSupplier(transactionSupplier,
                        MAX_UPDATE_BATCH_SIZE).newTransaction();
                try {
                    timeoutAssignedTasks(transaction);
                    transaction.commit();
                } catch (Exception exc) {
                    transaction.rollback();
                    throw exc;
                }
            }
        });
        addProcessingTask(new ESLProcessingTask() {
            // Runs without a batched transaction; it writes through labelInfoDataset directly.
            public void run() throws DatasetException {
                logger.debug("Label connection status is UNKNOWN if there are assigned tasks");
                showConnectionStatusAsUnknownDuringTransmission();
            }
        });
        addProcessingTask(new ESLProcessingTask() {
            public void run() throws Exception {
                logger.debug("Processing abort requests");
                scheduledAbortRequestProcessing.processAbortRequests();
            }
        });
    }

    /**
     * Hands each label's waiting and delayed updates to DelayedTaskProcessing, one label at a
     * time, with all labels sharing the one transaction.
     */
    private void processDelayedTasks(final Transaction<?> transaction) throws DatasetException {
        final Collection<LabelId> labelsWithWaitingOrDelayedTasks = waitingTaskCache.getLabelsWithWaitingOrDelayedTasks();
        for (LabelId labelId : labelsWithWaitingOrDelayedTasks) {
            final Collection<Update> waitingOrDelayedUpdates = waitingTaskCache.getWaitingAndDelayedTasksForLabel(labelId);
            delayedTaskProcessing.processUpdates(waitingOrDelayedUpdates, transaction);
        }
    }

    /**
     * Two phases: each unassigned update is first sorted into an error, a direct finish, a
     * per-access-point queue or unassignableTasks, then the queues are drained. An empty cache
     * result skips both phases.
     */
    private void processUnassignedWaitingTasks(final Transaction<?> transaction)
            throws DatasetException, SerializeException, InterruptedException {
        final Collection<Update> unassignedWaitingTasks = waitingTaskCache.getUnassignedTasks();
        if (unassignedWaitingTasks.size() > 0) {
            logger.info("Processing %d unassigned waiting tasks", unassignedWaitingTasks.size());
            try {
                for (Update update : unassignedWaitingTasks)
                    processUnassignedWaitingTask(update, transaction);
                assignPreassignedUpdates(transaction);
            } finally {
                // Clears the queues even when a step throws, so entries from a failed pass are not
                // assigned in the next one.
                preassignedTasksQueue.clear();
            }
        }
    }

    /**
     * Register and unregister tasks are completed here without involving an access point. All
     * other tasks are checked for registration and access point support, then either queued for
     * assignment or set aside as unassignable.
     */
    private void processUnassignedWaitingTask(final Update update, final Transaction<?> transaction) throws DatasetException, SerializeException {
        LabelId labelId = update.getLabelId();

        if (update.getTaskType() == TaskType.REGISTER_LABEL) {
            String data = update.getData();
            Pin pin = RegisterLabelTask.parsePinFromData(data);
            Set<String> tags = RegisterLabelTask.parseTagsFromData(data);
            // A PIN is required only when the licence does not allow registration by label id. If
            // registerLabel returns false, the update fails as unlicensed.
            if (!featureUnlock.isRegistrationWithLabelIdAllowed() && pin == null) {
                updateStatusUpdater.failRegisterLabel(update, UpdateError.ERROR_CODE_PIN_MISSING, transaction);
            } else {
                boolean result = labelInfoDataset.registerLabel(labelId, pin, tags, UserId.SYSTEM, transaction);
                if (result) {
                    updateStatusUpdater.finishRegisterLabel(update, transaction);
                } else {
                    updateStatusUpdater.failRegisterLabel(update, UpdateError.ERROR_CODE_UNLICENCED, transaction);
                }
            }
            return;
        } else if (update.getTaskType() == TaskType.UNREGISTER_LABEL) {
            // With reset-on-unregister configured, a waiting switch to the reset or registration
            // page makes this pass return without touching the unregister update.
            if (Config.isResetLabelsOnUnregister() &&
                    isSwitchToResetOrRegistrationPageWaiting(labelId)) {
                return;
            }
            labelInfoDataset.unregisterLabel(labelId, UserId.SYSTEM, transaction);
            // Unregister updates are completed through finishRegisterLabel as well.
            updateStatusUpdater.finishRegisterLabel(update, transaction);
            return;
        }

        // Label maintenance updates pass this check even for unregistered labels.
        if (!labelInfoDataset.isRegistered(labelId) && !update.isLabelMaintenance()) {
            updateStatusUpdater.error(update, UpdateError.ERROR_CODE_UNREGISTERED, transaction);
            return;
        }

        if (update.getTaskType() == TaskType.UNLOCK_LABEL) {
            // The PIN is removed in the same transaction before assignment is attempted, so a
            // rollback of this step keeps the PIN.
            labelInfoDataset.removePin(labelId, transaction);
        }
        int accessPointId = accessPointCommunication.getAssignedAccessPoint(labelId);
        boolean canPreassignUpdate = accessPointCommunication.canPreassignUpdate(accessPointId);
        // Task support is checked only for access points that can take preassigned updates.
        // Otherwise the update goes to unassignableTasks below.
        if (canPreassignUpdate && !accessPointCommunication.isTaskSupported(accessPointId, update.getTaskType())) {
            updateStatusUpdater.error(update, UpdateError.ERROR_CODE_UNSUPPORTED_TASK, transaction);
            return;
        }

        // An access point id of 0, or an access point that cannot preassign, sends the update to
        // unassignableTasks, where the unassigned-timeout step picks it up.
        if (accessPointId != 0 && canPreassignUpdate) {
            preassignUnassignedUpdate(update, accessPointId);
        } else {
            unassignableTasks.add(update);
        }
    }

    /**
     * Creates the access point's queue on first use and captures the label's wakeup statistic for
     * that access point at queueing time.
     */
    private void preassignUnassignedUpdate(final Update update, final int accessPointId) {
        PriorityQueue<PreassignedEntry> queue = preassignedTasksQueue.get(accessPointId);
        if (queue == null) {
            queue = new PriorityQueue<PreassignedEntry>();
            preassignedTasksQueue.put(accessPointId, queue);
        }

        final LabelId labelId = update.getLabelId();
        WakeupStatistic wakeupStatistic = accessPointCommunication.getWakeupStatistic(labelId, accessPointId);
        PreassignedEntry entry = new PreassignedEntry(update, wakeupStatistic);
        queue.offer(entry);
    }

    /**
     * Polls each access point's queue in priority order and asks before each update whether that
     * access point accepts one more of its priority. Example: queued priority codes 5, 3, 1; the
     * access point accepts 5 and refuses 3. Then 5 is scheduled, 3 is polled but not scheduled,
     * and 1 is never polled. Both are dropped by the clear and are not added to unassignableTasks.
     */
    private void assignPreassignedUpdates(final Transaction<?> transaction) throws DatasetException, SerializeException {
        for (Map.Entry<Integer, PriorityQueue<PreassignedEntry>> entry : preassignedTasksQueue.entrySet()) {
            int accessPointId = entry.getKey();
            PriorityQueue<PreassignedEntry> queue = entry.getValue();
            boolean canAssignUpdate = true;
            while (!queue.isEmpty() && canAssignUpdate) {
                PreassignedEntry preassignedEntry = queue.poll();
                Update update = preassignedEntry.getUpdate();
                TaskPriority priority = update.getPriority();
                canAssignUpdate = accessPointCommunication.canAssignUpdate(accessPointId, priority);

                // Checked again because an UNREGISTER_LABEL update handled later in the same pass
                // can unregister a label after one of its updates was queued. The continue still
                // ends the loop if canAssignUpdate was false.
                if (!labelInfoDataset.isRegistered(update.getLabelId()) && !update.isLabelMaintenance()) {
                    updateStatusUpdater.error(update, UpdateError.ERROR_CODE_UNREGISTERED, transaction);
                    continue;
                }

                if (canAssignUpdate) {
                    WakeupStatistic wakeupStatistic = preassignedEntry.getWakeupStatistic();
                    scheduleUpdateTask(update, wakeupStatistic, transaction);
                }
            }
        }
        preassignedTasksQueue.clear();
    }

    private void scheduleUpdateTask(final Update update, final WakeupStatistic wakeupStatistic,
                                    final Transaction<?> transaction) throws DatasetException {
        // With sending to labels whose power is bad disabled, the update fails with POWER_BAD and
        // is never sent.
        if (!Config.isSendUpdatesToLabelsWithPowerBad() && wakeupStatistic.getPowerStatus().isBad()) {
            updateStatusUpdater.error(update, UpdateError.ERROR_CODE_POWER_BAD, transaction);
        } else {
            try {
                // Order: build the task, hand it to the access point named in the wakeup
                // statistic, then record the assignment.
                ExecutableTask task = updateStatusFactory.createTask(update);
                ExternalUpdateTask updateTask =
                        updateTaskFactory.createUpdateTask(task, update.getTaskId());
                accessPointCommunication.scheduleUpdateTask(wakeupStatistic.getAccessPointId(), updateTask);
                updateStatusUpdater.assignToAccessPoint(update, wakeupStatistic, updateTask, transaction);
            } catch (UpdateCreationException exc) {
                logger.warn("Update task %s failed with error code %d: %s",
                        update.getTaskId(), exc.getUpdateError().getCode(), exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
                updateStatusUpdater.error(update, exc.getUpdateError(), transaction);
            } catch (SerializeException exc) {
                logger.warn("Failed to create task from update %s: %s", update.getTaskId(), exc.getMessage());
                logger.logException(exc);
                updateStatusUpdater.error(update, UpdateError.ERROR_CODE_INTERNAL, transaction);
            } catch (RuntimeException exc) {
                logger.warn("Update task %s failed with unknown error: %s", update.getTaskId(), exc.getMessage());
                logger.logException(exc);
                updateStatusUpdater.error(update, UpdateError.ERROR_CODE_UNKNOWN, transaction);
            }
        }

        // Logged for every update that reaches here, whether it was sent or marked as an error.
        logger.debug("Processed task %s", update.getTaskId());
    }

    /**
     * Goes through the received update tasks of every access point.
     */
    private void processUpdateTasksFromAccessPoints(final Transaction<?> transaction) throws DatasetException {
        Map<Integer, List<ExternalUpdateTask>> unprocessedUpdateTasks = accessPointCommunication.getUnprocessedReceivedUpdateTasks();
        for (Map.Entry<Integer, List<ExternalUpdateTask>> entry : unprocessedUpdateTasks.entrySet()) {
            int accessPointId = entry.getKey();
            List<ExternalUpdateTask> updateTasks = entry.getValue();
            for (ExternalUpdateTask updateTask : updateTasks) {
                processUpdateTask(accessPointId, updateTask, transaction);
            }
        }
    }

    private void processUpdateTask(final int accessPointId, final ExternalUpdateTask updateTask,
                                   final Transaction<?> transaction) throws DatasetException {
        UUID taskId = updateTask.getTaskId();
        // Unfinished tasks are ignored. A finished task with no matching assigned task in the
        // cache is only logged.
        if (updateTask.isFinished()) {
            Update update = waitingTaskCache.getAssignedWaitingTask(taskId);
            if (update != null) {
                logger.info("Processing update task %s in status %s", taskId, updateTask.getStatus());
                updateStatusUpdater.finish(update, updateTask, transaction);
            } else {
                logger.debug("No assigned task for update task %s", taskId);
            }
        }
    }

    /**
     * An update times out only when its own updatedAt plus the timeout has passed and the last
     * assignment to any access point plus the same timeout has also passed. Example with a
     * 10-minute timeout: an update changed at minute 0, a last assignment at minute 5, now minute
     * 12. The task limit, minute 10, has passed, but the global limit, minute 15, has not, so
     * nothing times out.
     */
    private void timeoutUnassignedTasks(final Transaction<?> transaction) throws DatasetException {
        DateTime currentTime = DateTime.now();
        DateTime lastAssignmentTime = accessPointCommunication.getLastAssignmentTime();
        DateTime lastUpdateTimeout = lastAssignmentTime.plusMinutes(Config.getUnassignedTasksTimeoutInMinutes());
        for (Update update : unassignableTasks) {
            // Label maintenance updates never time out here.
            if (!update.getTaskType().isLabelMaintenance()) {
                DateTime taskTimeout = update.getUpdatedAt().plusMinutes(Config.getUnassignedTasksTimeoutInMinutes());
                if (currentTime.isAfter(taskTimeout) && currentTime.isAfter(lastUpdateTimeout)) {
                    logger.info("Set status of timedout task %s to TIMEOUT", update.getTaskId());
                    updateStatusUpdater.timeout(update, transaction);
                }
            }
        }
        // Cleared on every run, so each run only sees updates collected by the assignment step
        // since the previous run.
        unassignableTasks.clear();
    }

    /**
     * Uses the same double condition as timeoutUnassignedTasks, but measured against the last
     * finished update, and reads the assigned tasks straight from the cache.
     */
    private void timeoutAssignedTasks(final Transaction<?> transaction) throws DatasetException {
        DateTime currentTime = DateTime.now();
        DateTime lastUpdateFinishedTime = updateStatusUpdater.getLastUpdateFinishedTime();
        DateTime lastUpdateTimeout = lastUpdateFinishedTime.plusMinutes(Config.getAssignedTasksTimeoutInMinutes());
        for (Update update : waitingTaskCache.getAssignedTasks()) {
            DateTime taskTimeout = update.getUpdatedAt().plusMinutes(Config.getAssignedTasksTimeoutInMinutes());
            if (currentTime.isAfter(taskTimeout) && currentTime.isAfter(lastUpdateTimeout)) {
                logger.info("Set status of lost update task %s to ERROR", update.getTaskId());
                // Passes the update's current retriesLeft along with the UPDATE_LOST error.
                updateStatusUpdater.error(update, UpdateError.ERROR_CODE_UPDATE_LOST, update.getRetriesLeft(), transaction);
            }
        }
    }

    private void showConnectionStatusAsUnknownDuringTransmission() throws DatasetException {
        int waitingTasks = waitingTaskCache.getAssignedWaitingTaskCount();
        if (waitingTasks > 0)
            logger.info("%d assigned tasks - showing offline labels status as unknown on legacy labels",
                    waitingTasks);

        // Called on every run, so the flag is also reset to false once no assigned tasks remain.
        labelInfoDataset.showConnectionStatusAsUnknown(waitingTasks > 0);
    }

    /**
     * True if any waiting or delayed SWITCH_PAGE update for the label targets its label type's
     * reset page or registration page.
     */
    private boolean isSwitchToResetOrRegistrationPageWaiting(LabelId labelId) {
        LabelType labelType = labelId.getLabelType();

        for (Update update : waitingTaskCache.getWaitingAndDelayedTasksForLabel(labelId)) {
            if (update.getTaskType() == TaskType.SWITCH_PAGE) {
                if (update.getPage() == labelType.getResetPage() || update.getPage() == labelType.getRegistrationPage()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns a fixed value of 1000 that does not depend on configuration.
     */
    public long getReloadTime() {
        return 1000l;
    }

}
