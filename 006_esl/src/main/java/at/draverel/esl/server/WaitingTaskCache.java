package at.draverel.esl.server;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Status;
import at.draverel.esl.core.UpdateStatusListener;
import at.draverel.esl.persistence.BatchQueryCallback;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.UpdateStatusDataset;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.persistence.transaction.TaskUpdateTransaction;
import at.draverel.esl.update.Update;
import at.draverel.esl.update.UpdateCollection;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ComputationTimeLogger;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.hibernate.Query;

/**
 * This class manages the set of waiting and delayed updates that are managed
 * by the server.
 * <p>
 * The set of waiting updates is stored in the database so that it can be
 * restored from there on initialization.
 * <p>
 * The set of waiting and delayed updates for each label is organised as a sorted set
 * ordered by the id of the task record.
 */
public class WaitingTaskCache implements UpdateStatusListener {
    static ESLLogger logger = ESLLogger.getLogger(WaitingTaskCache.class);
    /**
     * Batch size for restoring. The callback receives at most this many records per call.
     */
    private static final int MAX_RESULTS = 10000;

    private final UpdateStatusDataset dataset;

    private final WaitingTaskLock waitingTaskLock;

    /** Waiting and delayed tasks are organized in a queue by label id. */
    private final SortedMap<LabelId, SortedSet<Update>> waitingAndDelayedTaskQueues;

    /** Waiting and delayed tasks are saved by their id. */
    private final Map<UUID, Update> waitingAndDelayedTasks;

    /** Set of waiting updates that have no accessPoint association. */
    private final Map<UUID, Update> unassignedWaitingTasks;

    /**
     * Set of waiting updates that have an accessPoint association. The
     * association is stored in the update object.
     */
    private final Map<UUID, Update> assignedWaitingTasks;


    /**
     * Loads nothing; init must be called to fill the cache from the database.
     */
    public WaitingTaskCache(UpdateStatusDataset dataset,
                            AccessPointInfoDataset accessPointInfoDataset) throws DatasetException {
        this.waitingAndDelayedTaskQueues = new TreeMap<LabelId, SortedSet<Update>>();
        this.waitingAndDelayedTasks = new HashMap<UUID, Update>();
        this.unassignedWaitingTasks = new HashMap<UUID, Update>();
        this.assignedWaitingTasks = new HashMap<UUID, Update>();

        this.dataset = dataset;

        waitingTaskLock = new WaitingTaskLock();
    }

    /**
     * @param updateStatusUpdater
     * @param transaction         make sure the dataset is part of this transaction
     */
    public void init(UpdateStatusUpdater updateStatusUpdater,
                     Transaction<?> transaction) throws DatasetException {
        // register listener to track update status updates
        WaitingTaskUpdateStatusCache updateStatusUpdateCache = new WaitingTaskUpdateStatusCache();
        // The temporary listener is registered before restoring so that replace and cancel calls
        // made during the restore are captured. It is removed afterwards. This cache itself is not
        // registered here.
        updateStatusUpdater.registerUpdateStatusListener(updateStatusUpdateCache);

        restoreFromDatabase(updateStatusUpdateCache, updateStatusUpdater, transaction);

        updateStatusUpdater.unregisterUpdateStatusListener(updateStatusUpdateCache);
    }


    @Override
    public synchronized void updateStatusAdded(Update update,
                                               Transaction<?> transaction) throws DatasetException {
        // Added and changed updates take the same path: store, update the structures, then signal.
        updateChanged(update, transaction);
    }

    @Override
    public synchronized void updateStatusChanged(Update update,
                                                 Transaction<?> transaction) throws DatasetException {
        updateChanged(update, transaction);
    }

    @Override
    public synchronized void updateStatusRemoved(Update update,
                                                 Transaction<?> transaction) {
        // removed updates are not handled by this cache
    }


    /**
     * Labels come in ascending order, and within each label the tasks are ordered by task record
     * id.
     */
    public synchronized List<Update> getWaitingAndDelayedTasksSorted() {
        List<Update> sortedList = new ArrayList<Update>();

        for (Map.Entry<LabelId, SortedSet<Update>> entry : waitingAndDelayedTaskQueues.entrySet()) {
            SortedSet<Update> tasks = entry.getValue();
            sortedList.addAll(tasks);
        }
        return Collections.unmodifiableList(sortedList);
    }


    /**
     * Get all waiting and delayed tasks for a certain label, sorted by ascending id.
     *
     * @return the set of waiting updates or the empty list
     */
    public synchronized Collection<Update> getWaitingAndDelayedTasksForLabel(LabelId labelId) {
        SortedSet<Update> tasksForLabel = waitingAndDelayedTaskQueues.get(labelId);
        if (tasksForLabel == null) {
            return Collections.emptyList();
        }
        // Returns a copy, so callers can iterate it without holding this object's lock.
        return Collections.unmodifiableList(new ArrayList<Update>(tasksForLabel));
    }

    public synchronized int getWaitingAndDelayedTasksCount() {
        return waitingAndDelayedTasks.size();
    }

    public synchronized Update getWaitingOrDelayedTask(UUID taskId) {
        return waitingAndDelayedTasks.get(taskId);
    }

    public synchronized Collection<Update> getWaitingAndDelayedUpdatesForTransaction(final long transactionId) {
        // Filters a copy of the map values. The result is a snapshot in no particular order.
        return Collections
            .unmodifiableList(new ArrayList<Update>(Collections2.filter(
                new ArrayList<Update>(waitingAndDelayedTasks.values()),
                new Predicate<Update>() {

                    @Override
                    public boolean apply(Update update) {
                        return update.getTaskRecord().getTransactionId() == transactionId;
                    }
                })));
    }

    /**
     * Get all tasks that have not been assigned to an access point.
     *
     * @return the set of unassigned waiting tasks or an empty list
     */
    public synchronized Collection<Update> getUnassignedTasks() {
        return Collections.unmodifiableList(new ArrayList<Update>(unassignedWaitingTasks.values()));
    }

    /**
     * Returns all tasks that have been assigned to an access point.
     *
     * @return the set of assigned waiting tasks or an empty list
     */
    public synchronized Collection<Update> getAssignedTasks() {
        return Collections.unmodifiableList(new ArrayList<Update>(assignedWaitingTasks.values()));
    }

    public synchronized Collection<LabelId> getLabelsWithWaitingOrDelayedTasks() {
        List<LabelId> labels = new ArrayList<LabelId>(waitingAndDelayedTaskQueues.size());
        for (Map.Entry<LabelId, SortedSet<Update>> entry : waitingAndDelayedTaskQueues.entrySet()) {
            LabelId labelId = entry.getKey();
            SortedSet<Update> queue = entry.getValue();
            if (!queue.isEmpty()) {
                labels.add(labelId);
            }
        }
        return Collections.unmodifiableList(labels);
    }

    public synchronized Update getAssignedWaitingTask(UUID taskId) {
        return assignedWaitingTasks.get(taskId);
    }

    public synchronized int getAssignedWaitingTaskCount() {
        return assignedWaitingTasks.size();
    }

    /**
     * Not synchronized, so blocking here does not hold this object's monitor.
     */
    public void waitForTasks(int maxWaitingTimeInSeconds) throws InterruptedException {
        waitingTaskLock.waitForTasks(maxWaitingTimeInSeconds);
    }


    /**
     * Updates the internal datastructures of this class to take the passed
     * update into account.
     */
    synchronized void updateInternalDatastructures(Update update) {
        // Invariants: every waiting or delayed task is in waitingAndDelayedTasks and in its
        // label's queue. A waiting task is in exactly one of the assigned or unassigned maps; a
        // delayed task is in neither. Any other status is removed everywhere.
        logger.info(
            "Updating internal datastructures for task %s in status %s assigned=%b",
            update.getTaskId(),
            update.getStatus(),
            update.isAssigned());

        UUID taskId = update.getTaskId();
        if (update.isDelayed()) {
            // put returns null only for a new task id, so each task enters its queue once. Later
            // calls only replace the map entry, and the queue keeps the instance first added.
            if (waitingAndDelayedTasks.put(taskId, update) == null) {
                addToWaitingAndDelayedTaskQueue(update);
            }
            unassignedWaitingTasks.remove(taskId);
            assignedWaitingTasks.remove(taskId);
        } else if (update.isWaiting()) {
            if (waitingAndDelayedTasks.put(taskId, update) == null) {
                addToWaitingAndDelayedTaskQueue(update);
            }
            if (update.isAssigned()) {
                unassignedWaitingTasks.remove(taskId);
                assignedWaitingTasks.put(taskId, update);
            } else {
                unassignedWaitingTasks.put(taskId, update);
                assignedWaitingTasks.remove(taskId);
            }
        } else {
            removeFromWaitingAndDelayedTaskQueue(update);

            waitingAndDelayedTasks.remove(taskId);
            unassignedWaitingTasks.remove(taskId);
            assignedWaitingTasks.remove(taskId);
        }
    }

    private void addToWaitingAndDelayedTaskQueue(Update update) {
        LabelId labelId = update.getLabelId();
        SortedSet<Update> waitingAndDelayedTasksForLabel = waitingAndDelayedTaskQueues.get(labelId);
        if (waitingAndDelayedTasksForLabel == null) {
            // this is the first task added for this label
            waitingAndDelayedTasksForLabel = new TreeSet<Update>(new Comparator<Update>() {

                @Override
                public int compare(Update left,
                                   Update right) {
                    // Two updates with the same task record id count as one entry. The task record
                    // must be non-null.
                    return left.getTaskRecord().getId().compareTo(right.getTaskRecord().getId());
                }
            });
            waitingAndDelayedTaskQueues.put(labelId, waitingAndDelayedTasksForLabel);
        }
        waitingAndDelayedTasksForLabel.add(update);

    }

    private void removeFromWaitingAndDelayedTaskQueue(Update update) {
        LabelId labelId = update.getLabelId();
        SortedSet<Update> queue = waitingAndDelayedTaskQueues.get(labelId);
        if (queue != null) {
            queue.remove(update);
            // Empty queues are dropped, so a label key exists only while it has tasks.
            if (queue.isEmpty()) {
                waitingAndDelayedTaskQueues.remove(labelId);
            }
        }
    }

    private void handleUpdate(Update update,
                              boolean storeUpdate,
                              Transaction<?> transaction) throws DatasetException {

        logger.debug(
            "WaitingTasksCache.updateStatusModified: %s / %s / %s / %s",
            update.getLabelIdString(),
            update.getStatus(),
            update.getTaskId(),
            (update.isAssigned()) ? Integer.toString(update.getAccessPointId()) : "unassigned");

        UpdateStatus updateStatus = update.getUpdateStatus();
        try {
            // Restored records come from the database, so they are not stored again (storeUpdate
            // is false).
            if (storeUpdate) {
                dataset.store(Collections.singleton(updateStatus), UserId.SYSTEM, transaction);
            }

            // within a TaskUpdateTransaction the internal datastructures are not updated here
            if (!(transaction instanceof TaskUpdateTransaction)) {
                updateInternalDatastructures(update);
            }
        } catch (DatasetException exc) {
            UUID taskId = update.getTaskId();
            LabelId labelId = update.getLabelId();
            logger.error("Failed to persist update status of task %s for label %s", taskId, labelId);
            logger.logException(exc);
            // Rethrown after logging. updateChanged still signals from its finally block.
            throw exc;
        }
    }


    private void restoreFromDatabase(final WaitingTaskUpdateStatusCache updateStatusUpdateCache,
                                     final UpdateStatusUpdater updateStatusUpdater,
                                     final Transaction<?> transaction) throws DatasetException {
        logger.info("Rebuilding waiting tasks cache");
        ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger).start();

        // Loads all updates whose status is in Status.UNFINISHED_SQL, internal ones included.
        String hql = "select u from UpdateStatus u left join fetch u.taskRecord t left join fetch t.transaction tr left join fetch t.updateImage "
                     + "where u.status in "
                     + Status.UNFINISHED_SQL;
        // The transaction must be an ORMTransaction, otherwise this cast throws
        // ClassCastException.
        ORMTransaction<?> ormTransaction = (ORMTransaction<?>)transaction;
        final Query query = ormTransaction.createQuery(hql);
        ormTransaction.batchQuery(query, MAX_RESULTS, new BatchQueryCallback<UpdateStatus>() {
            @Override
            public void recordsQueried(List<UpdateStatus> records) throws DatasetException {
                logger.info("Handling collection of %d unfinished updates", records.size());
                restoreUnfinishedUpdates(records, updateStatusUpdater, transaction);
            }
        });

        // handle the updates that were processed while updating the
        // cache from the database
        for (Update update : updateStatusUpdateCache.getUpdates()) {
            // Replays the changes captured during the restore. This time they are stored, because
            // they differ from the database.
            handleUpdate(update, true, transaction);
        }

        timeLogger.logTimeInfo("Time for rebuilding waiting tasks cache");
        logger.info("Restored waiting and delayed tasks for %d labels", waitingAndDelayedTaskQueues.size());
        logger.info("Restored %d unassigned tasks", unassignedWaitingTasks.size());
        logger.info("Restored %d assigned tasks", assignedWaitingTasks.size());
    }

    private void restoreUnfinishedUpdates(Collection<UpdateStatus> updates,
                                          UpdateStatusUpdater updateStatusUpdater,
                                          Transaction<?> transaction) throws DatasetException {
        try {
            UpdateCollection updateCollection = new UpdateCollection(updates);
            for (Update update : updateCollection) {
                // Updates without a task record are skipped entirely, since the queue comparator
                // needs it.
                if (update.getTaskRecord() != null) {
                    if (update.isInternal() && (update.isWaiting() || update.isDelayed())) {
                        // delete internal tasks that are still waiting or delayed
                        dataset.delete(update.getUpdateStatus(), UserId.SYSTEM, transaction);
                    } else {
                        // A null transaction is not a TaskUpdateTransaction, so the structures are
                        // updated here. Because storeUpdate is false, the dataset is never called
                        // with it.
                        handleUpdate(update, false, null);
                    }

                    // These go through the updater, so the temporary listener records them for the
                    // replay in restoreFromDatabase.
                    if (update.isReplaceRequested()) {
                        updateStatusUpdater.replace(update, transaction);
                    } else if (update.isAbortRequested()) {
                        updateStatusUpdater.cancel(update, transaction);
                    }
                }
            }
        } finally {
            // Signals once per batch, even when the batch fails.
            signalTasksWaiting();
        }
    }


    /** This method should be called when a status of an update was modified. */
    private void updateChanged(Update update,
                               Transaction<?> transaction) throws DatasetException {
        try {
            handleUpdate(update, true, transaction);
        } finally {
            // within a TaskUpdateTransaction waiting tasks are not signalled here
            if (!(transaction instanceof TaskUpdateTransaction)) {
                signalTasksWaiting();
            }
        }
    }

    private void signalTasksWaiting() {
        boolean hasWaitingOrDelayedTasks = getWaitingAndDelayedTasksCount() > 0;
        waitingTaskLock.signalTasksWaiting(hasWaitingOrDelayedTasks);
    }


    /**
     * Updates the internal datastructures for update records that were
     * modified in a TaskUpdateTransaction.
     */
    public void updateStructures(Collection<UpdateStatus> updates) {
        try {
            for (UpdateStatus updateStatus : updates) {
                // Wraps each record in a new Update. For an already cached task this only replaces
                // its map entries.
                updateInternalDatastructures(new Update(updateStatus));
            }
        } finally {
            signalTasksWaiting();
        }
    }
}
