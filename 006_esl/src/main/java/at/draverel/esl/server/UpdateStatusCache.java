/*
 * Keeps the latest update information for each registered label, plus a separate set of labels
 * whose latest update failed with no retries left. Each new value is also copied into the label
 * info dataset. On construction, a background thread fills both maps from the newest database
 * history row per label, while update status callbacks feed them live. All map access happens
 * under the instance lock. Rows from the restore only fill labels that no callback has filled yet,
 * so live values win. shutdown interrupts the restore thread if it is still running.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.UpdateStatusListener;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.UpdateStatusDataset;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.persistence.transaction.ReadUncommittedTransactionSupplier;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.type.UpdateInfo;
import at.draverel.esl.update.Update;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ComputationTimeLogger;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

import org.hibernate.Query;

public class UpdateStatusCache implements UpdateStatusListener, Shutdownable {
    static ESLLogger logger = ESLLogger.getLogger(UpdateStatusCache.class);

    private static final String UPDATE_STATUS_QUERY;
    private static final String IGNORE_QUERY_TASKS_UPDATE_STATUS_QUERY;

    static {
        // Picks, for each registered label serial, the history row with the highest ID across all
        // tasks of that label, giving at most one row per label.
        UPDATE_STATUS_QUERY = "select * from ESL_UPDATE_HISTORY, "
                + "(select max(ESL_UPDATE_HISTORY.ID) as MAX_ID "
                + "from ESL_UPDATE_HISTORY, ESL_TASK, ESL_REGISTERED_LABEL "
                + "where ESL_UPDATE_HISTORY.ESL_TASK_ID = ESL_TASK.ID "
                + "and ESL_REGISTERED_LABEL.LABEL_SERIAL = ESL_TASK.LABEL_SERIAL "
                + "group by ESL_REGISTERED_LABEL.LABEL_SERIAL) SU "
                + "where ESL_UPDATE_HISTORY.ID = SU.MAX_ID";

        // Same query, but it skips tasks whose type is in TaskType.QUERY_TASKS_SQL; that value is
        // formatted into the not in clause, so it must form a valid SQL list there.
        IGNORE_QUERY_TASKS_UPDATE_STATUS_QUERY = String.format("select * from ESL_UPDATE_HISTORY, "
                + "(select max(ESL_UPDATE_HISTORY.ID) as MAX_ID "
                + "from ESL_UPDATE_HISTORY, ESL_TASK, ESL_REGISTERED_LABEL "
                + "where ESL_UPDATE_HISTORY.ESL_TASK_ID = ESL_TASK.ID "
                + "and ESL_REGISTERED_LABEL.LABEL_SERIAL = ESL_TASK.LABEL_SERIAL "
                + "and ESL_TASK.TASK_TYPE not in %s "
                + "group by ESL_REGISTERED_LABEL.LABEL_SERIAL) SU "
                + "where ESL_UPDATE_HISTORY.ID = SU.MAX_ID" , TaskType.QUERY_TASKS_SQL);
    }

    /**
     * TreeMap keyed by LabelId, so LabelId ordering decides which keys count as equal; guarded by
     * the instance lock like the map below.
     */
    private final SortedMap<LabelId, UpdateInfo> lastUpdates = new TreeMap<LabelId, UpdateInfo>();
    /**
     * Subset of the labels in lastUpdates whose latest status is unsuccessful with zero retries
     * left.
     */
    private final SortedMap<LabelId, UpdateInfo> lastUnsuccessfulUpdates = new TreeMap<LabelId, UpdateInfo>();
    private final LabelInfoDataset labelInfoDataset;
    private final Thread restoreThread;

    public UpdateStatusCache(Level1Interface level1, UpdateStatusDataset updateStatusDataset,
                             LabelInfoDataset labelInfoDataset) throws DatasetException {
        this.labelInfoDataset = labelInfoDataset;
        // Started before the constructor returns, so listener callbacks can arrive while the
        // restore is still running.
        restoreThread = new Thread(restoreFromDatabaseRunnable(level1, updateStatusDataset));
        restoreThread.start();
    }

    private Runnable restoreFromDatabaseRunnable(final Level1Interface level1, final UpdateStatusDataset dataset) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    Transaction<?> transaction = ReadUncommittedTransactionSupplier
                            .fromTransactionSupplier(level1.getTransactionSupplier())
                            .newTransaction();
                    try {
                        restoreFromDatabase(dataset, transaction);
                        transaction.commit();
                    } catch (Exception exc) {
                        transaction.rollback();
                        throw new DatasetException(exc);
                    }
                } catch (DatasetException exc) {
                    logger.warn("Error restoring latest update status: %s", exc.getMessage());
                    logger.logException(exc);
                }
            }
        };
    }

    private void restoreFromDatabase(UpdateStatusDataset dataset, Transaction<?> transaction) throws DatasetException {
        logger.info("Rebuilding last update status cache");
        ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger).start();
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        Query query;
        // The config flag chooses whether task types in TaskType.QUERY_TASKS_SQL are left out when
        // finding each label's latest row.
        query = ormTransaction.createSQLQuery(
                Config.isIgnoreArchiveTasksForUpdateStatusQueries() ?
                        IGNORE_QUERY_TASKS_UPDATE_STATUS_QUERY : UPDATE_STATUS_QUERY,
                UpdateStatus.class);
        timeLogger.logTimeInfo("Querying necessary updates");
        Collection<UpdateStatus> records = ormTransaction.query(query, UpdateStatus.class);
        logger.info("Query returns %d rows", records.size());
        // Each row goes through restoreUpdate, which takes the lock per row rather than for the
        // whole result, so callbacks can interleave.
        for (UpdateStatus update : records) {
            restoreUpdate(update);
        }
        logger.info("Finished rebuilding last update status cache");
        timeLogger.logTime("Time for rebuilding last update status cache");
    }

    private synchronized void restoreUpdate(UpdateStatus update) {
        // Skips labels already present, which a live callback may have set after the thread
        // started.
        if (!lastUpdates.containsKey(update.getTaskRecord().getLabelId())) {
            updateChanged(update);
        }
    }

    /**
     * Callers must hold the instance lock, and all three callers are synchronized. Updates for
     * unregistered labels are ignored entirely.
     */
    private void updateChanged(UpdateStatus updateStatus) {
        UpdateInfo updateInfo = UpdateInfo.fromUpdateStatus(updateStatus);
        LabelId labelId = updateStatus.getTaskRecord().getLabelId();
        if (labelInfoDataset.isRegistered(labelId)) {
            lastUpdates.put(labelId, updateInfo);
            // A label leaves the unsuccessful set as soon as its latest status is successful or
            // still has retries; for example, a failure with 2 retries left removes it.
            if (updateStatus.getStatus().isUnsuccessful() && updateStatus.getRetriesLeft().intValue() == 0) {
                lastUnsuccessfulUpdates.put(labelId, updateInfo);
            } else {
                lastUnsuccessfulUpdates.remove(labelId);
            }
            // Pushed to the dataset on every accepted change, so the dataset tracks what
            // lastUpdates holds.
            labelInfoDataset.setLastUpdateInfo(labelId, updateInfo);
        }
    }

    public synchronized int getLabelCountWithLastUpdateStatus() {
        return lastUpdates.size();
    }

    public synchronized int getLabelCountWithLastUpdateStatusUnsuccessful() {
        return lastUnsuccessfulUpdates.size();
    }

    @Override
    public synchronized void updateStatusAdded(Update update, Transaction<?> transaction) {
        if (update.hasUpdateStatus()) {
            updateChanged(update.getUpdateStatus());
        }
    }

    @Override
    public synchronized void updateStatusChanged(Update update, Transaction<?> transaction) {
        if (update.hasUpdateStatus()) {
            updateChanged(update.getUpdateStatus());
        }
    }

    /**
     * Removal leaves both maps and the dataset unchanged.
     */
    @Override
    public synchronized void updateStatusRemoved(Update update, Transaction<?> transaction) {
    }

    @Override
    public void shutdown() {
        // interrupt only sets the thread's flag, and the restore loop never checks it, so the
        // thread may keep running until its query and loop finish.
        if ((restoreThread != null) && restoreThread.isAlive()) {
            restoreThread.interrupt();
        }
    }
}
