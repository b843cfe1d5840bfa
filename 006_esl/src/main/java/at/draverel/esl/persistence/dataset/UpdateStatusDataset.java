/*
 * Stores UpdateStatus rows and answers lookups by task ID, joining through each row's task record
 * to its label, transaction and image. store first saves any new task records through a second
 * dataset for TaskRecord and only then the status rows. queryTransactionStatus folds grouped
 * status counts into totals for one transaction. The cleanup methods delete old status rows and
 * then, in a fixed order, task records, transactions and images that nothing references any more,
 * all within the caller's transaction.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Status;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.TaskRecord;
import at.draverel.esl.persistence.record.TransactionRecord;
import at.draverel.esl.persistence.record.TransactionStatusInfo;
import at.draverel.esl.persistence.record.UpdateImage;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.update.Update;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.hibernate.Query;
import org.joda.time.DateTime;

public class UpdateStatusDataset extends DefaultInternalORMDataset<UpdateStatus> {

    static ESLLogger logger = ESLLogger.getLogger(UpdateStatusDataset.class);

    /**
     * A row belongs to the update log if its task has a label and it either succeeded, finished
     * without retries left, or is not finished yet.
     */
    public static final String UPDATE_LOG_CRITERIA = "u.taskRecord.label is not null and ("
            + "u.status = 'SUCCESSFUL' or "
            + "(u.status in " + Status.FINISHED_SQL + " and u.retriesLeft = 0) or "
            + "(u.status in " + Status.UNFINISHED_SQL + ")"
            + ")";

    /**
     * Adds a filter that drops rows flagged internal; a null flag counts as not internal.
     */
    public static final String UPDATE_LOG_CRITERIA_IGNORE_ARCHIVE_TASKS = UPDATE_LOG_CRITERIA
            + " and (u.internal = false or u.internal is null)";

    /**
     * Used only for saving new task records before their status rows.
     */
    private final DefaultORMDataset<TaskRecord> taskRecordDataset;

    public UpdateStatusDataset(Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
        super(UpdateStatus.class, datasetPermissions);
        taskRecordDataset = new DefaultORMDataset<TaskRecord>(TaskRecord.class, datasetPermissions);
    }

    /**
     * Does nothing unless the update has a status and is an image task.
     */
    public void refreshImage(Update update, Transaction<?> transaction) throws DatasetException {
        if (update != null && update.getUpdateStatus() != null && update.isImageTask()) {
            refresh(update.getUpdateStatus(), transaction);
        }
    }

    public Update queryByTaskId(UUID taskId, Transaction<?> transaction) throws DatasetException {
        final ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

        // Fetch joins load the task record, its transaction and its image in the same query, so
        // the returned Update can reach them without further lookups.
        final Query query = ormTransaction
                .createQuery("select u from UpdateStatus u " +
                        "left join fetch u.taskRecord t " +
                        "left join fetch t.transaction " +
                        "left join fetch t.updateImage " +
                        "where u.taskId = :taskId")
                .setParameter("taskId", taskId);

        // The row comes from querySingleRow unchanged and is wrapped without a null check.
        final UpdateStatus updateStatus = ormTransaction.querySingleRow(query, UpdateStatus.class);

        return new Update(updateStatus);
    }

    public UpdateImage queryImageByTaskId(UUID taskId, Transaction<?> transaction) throws DatasetException {
        final ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

        final Query query = ormTransaction
                .createQuery("select u.taskRecord.updateImage from UpdateStatus u where u.taskId = :taskId")
                .setParameter("taskId", taskId);

        return ormTransaction.querySingleRow(query, UpdateImage.class);
    }

    public LabelId queryLabelIdForTaskId(UUID taskId, Transaction<?> transaction) throws DatasetException {
        final ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

        final Query query = ormTransaction
                .createQuery("select u.taskRecord.label from UpdateStatus u where u.taskId = :taskId")
                .setParameter("taskId", taskId);

        // The label column is read as a Long; a null result gives a null LabelId instead of a
        // wrapped value.
        final Long result = ormTransaction.querySingleRow(query, Long.class);

        return (result != null ? new LabelId(result) : null);
    }

    public TransactionStatusInfo queryTransactionStatus(long transactionId, Transaction<?> transaction) throws DatasetException {
        final ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

        TransactionRecord transactionRecord;
        List<Object[]> results;

        try {
            final Query transactionQuery = ormTransaction
                    .createQuery("select t from TransactionRecord t where t.id = :id")
                    .setLong("id", transactionId);

            // One row per pair of status and retriesLeft, holding the row count, the latest
            // updatedAt and the latest retryValidUntil in that group.
            final Query statusQuery = ormTransaction
                    .createQuery("select u.status, u.retriesLeft, count(u), max(u.updatedAt), " +
                            "max(u.taskRecord.retryValidUntil) from UpdateStatus u " +
                            "where u.taskRecord.transaction.id = :id group by u.status, u.retriesLeft")
                    .setLong("id", transactionId);

            // Both queries run before the null check; an unknown transaction ID returns null.
            transactionRecord = (TransactionRecord) transactionQuery.uniqueResult();
            results = statusQuery.list();

            if (transactionRecord == null) {
                return null;
            }
        } catch (DatasetException exc) {
            // A DatasetException is rethrown unchanged, while any other failure from the queries
            // is wrapped in one.
            throw exc;
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }

        int totalUpdates = 0;
        int finishedUpdates = 0;
        int errorUpdates = 0;

        DateTime startedTime = transactionRecord.getCreatedAt();
        // Starts at the creation time and moves to the latest updatedAt seen in any group,
        // finished or not.
        DateTime finishedTime = startedTime;

        for (Object[] result : results) {
            Status status = (Status) result[0];
            int retriesLeft = (Integer) result[1];
            int count = ((Number) result[2]).intValue();
            DateTime updatedAt = (DateTime) result[3];
            DateTime retryValidUntil = (DateTime) result[4];

            // Example: groups (successful, 5 rows), (unsuccessful, retriesLeft 0, 2 rows,
            // retryValidUntil in the past) and (unfinished, 3 rows) give total 10, finished 7 and
            // errors 2. An unsuccessful or aborted group with retries left, or whose retry window
            // is still open, is left out of every count.
            if (status.isFinished()) {
                if (status.isSuccessful()) {
                    totalUpdates += count;
                    finishedUpdates += count;
                } else if ((status.isUnsuccessful() || status.isAborted()) && retriesLeft == 0) {
                    if (retryValidUntil == null || retryValidUntil.isBeforeNow()) {
                        totalUpdates += count;
                        finishedUpdates += count;
                        errorUpdates += count;
                    }
                }
            } else {
                totalUpdates += count;
            }

            if (finishedTime == null || finishedTime.isBefore(updatedAt)) {
                finishedTime = updatedAt;
            }
        }

        String title = transactionRecord.getTitle();
        // A null task count or external ID is reported as 0.
        int taskCount = (transactionRecord.getTaskCount() != null ? transactionRecord.getTaskCount() : 0);
        long externalId = (transactionRecord.getExternalId() != null ? transactionRecord.getExternalId() : 0);

        return new TransactionStatusInfo(transactionId, title, taskCount, externalId, totalUpdates,
                finishedUpdates, errorUpdates, startedTime, finishedTime);
    }

    public void cleanupUpdateStatus(int daysToKeep, int maxCleanupRecords, int batchSize, Transaction<?> transaction)
            throws DatasetException {
        // delete update records older than x days
        final Calendar cleanupTime = Calendar.getInstance();
        // The cutoff is now minus daysToKeep days; with 30, only rows created more than 30 days
        // ago are eligible.
        cleanupTime.add(Calendar.DATE, -daysToKeep);

        logger.info("Deleting update records with createdAt before %s", cleanupTime.getTime());

        final ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

        // Only finished status rows are deleted; unfinished ones are kept however old they are.
        final Query delete = ormTransaction.createQuery("delete from UpdateStatus where " +
                "createdAt < :cleanupTime and status in " + Status.FINISHED_SQL);
        delete.setTimestamp("cleanupTime", cleanupTime.getTime());

        final int deletedRows = ormTransaction.executeUpdate(delete);
        logger.info("Deleted %d update status rows", deletedRows);

        // delete related records older than x days
        logger.info("Deleting unreferenced tasks, transactions, images and label data");

        // Task records go first because transactions and images are only deleted once no task
        // record points to them; this order lets records freed in this call be removed in the same
        // run.
        cleanupTaskRecords(batchSize, cleanupTime, maxCleanupRecords, false, ormTransaction);
        cleanupTransactions(batchSize, cleanupTime, maxCleanupRecords, false, ormTransaction);
        cleanupUpdateImages(batchSize, cleanupTime, maxCleanupRecords, ormTransaction);
    }

    public void cleanupArchiveTasks(int daysToKeep, int maxCleanupRecords, int batchSize, Transaction<?> transaction)
            throws DatasetException {
        // delete archive task records older than x days
        final Calendar cleanupTime = Calendar.getInstance();
        cleanupTime.add(Calendar.DATE, -daysToKeep);

        logger.info("Deleting archive task records with createdAt before %s", cleanupTime.getTime());

        final ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

        // Deletes internal rows of any status older than the cutoff, unlike cleanupUpdateStatus,
        // which keeps unfinished rows.
        final Query delete = ormTransaction.createQuery("delete from UpdateStatus where " +
                "createdAt < :cleanupTime and internal = :internal");
        delete.setTimestamp("cleanupTime", cleanupTime.getTime());
        delete.setBoolean("internal", true);

        final int deletedRows = ormTransaction.executeUpdate(delete);

        logger.info("Deleted %d archive task rows", deletedRows);

        // delete related internal records older than x days
        logger.info("Deleting unreferenced tasks, transactions and label data");

        // Same order as cleanupUpdateStatus, restricted to internal records; images are not
        // cleaned here.
        cleanupTaskRecords(batchSize, cleanupTime, maxCleanupRecords, true, ormTransaction);
        cleanupTransactions(batchSize, cleanupTime, maxCleanupRecords, true, ormTransaction);
    }

    /**
     * Removes task records older than the cutoff that no UpdateStatus row references.
     */
    private void cleanupTaskRecords(int batchSize, Calendar cleanupTime, int maxCleanupRecords, boolean internal,
                                    ORMTransaction<?> transaction) throws DatasetException {
        // With internal false no flag filter is added, so every unreferenced task record older than
        // the cutoff is deleted, internal or not.
        final Query query = transaction.createQuery("delete from TaskRecord where createdAt < :cleanupTime" +
                " and id not in (select u.taskRecord.id from UpdateStatus u where u.taskRecord is not null)" +
                (internal ? " and internal = :internal" : ""));
        query.setTimestamp("cleanupTime", cleanupTime.getTime());

        if (internal) {
            // The parameter is bound only when the clause was appended, since binding a name
            // absent from the query would fail.
            query.setBoolean("internal", internal);
        }

        final int deletedRows = transaction.executeUpdate(query);
        logger.info("Deleted %d task rows", deletedRows);
    }

    private void cleanupTransactions(int batchSize, Calendar cleanupTime, int maxCleanupRecords, boolean internal,
                                     ORMTransaction<?> transaction) throws DatasetException {
        // Removes transactions older than the cutoff that no task record references; with internal
        // true only flagged transactions qualify.
        final Query query = transaction.createQuery("delete from TransactionRecord where createdAt < :cleanupTime" +
                " and id not in (select t.transaction.id from TaskRecord t where t.transaction is not null)" +
                (internal ? " and internal = :internal" : ""));
        query.setTimestamp("cleanupTime", cleanupTime.getTime());

        if (internal) {
            query.setBoolean("internal", internal);
        }

        final int deletedRows = transaction.executeUpdate(query);
        logger.info("Deleted %d transaction rows", deletedRows);
    }

    /**
     * Removes images that no task record references.
     */
    private void cleanupUpdateImages(int batchSize, Calendar cleanupTime, int maxCleanupRecords, ORMTransaction<?> transaction)
            throws DatasetException {
        // Unreferenced images with no createdAt are deleted whatever the cutoff.
        final Query query = transaction.createQuery("delete from UpdateImage where " +
                "(createdAt < :cleanupTime or createdAt is null)" +
                " and id not in (select t.updateImage.id from TaskRecord t where t.updateImage is not null)");
        query.setTimestamp("cleanupTime", cleanupTime.getTime());

        final int deletedRows = transaction.executeUpdate(query);
        logger.info("Deleted %d image rows", deletedRows);
    }

    @Override
    public void store(Collection<UpdateStatus> records, UserId permissionsToCheck, Transaction<?> transaction)
            throws DatasetException {
        // New task records are saved before the status rows that point to them.
        persistTaskRecords(records, permissionsToCheck, transaction);
        super.store(records, permissionsToCheck, transaction);
    }

    private void persistTaskRecords(Collection<UpdateStatus> records, UserId permissionsToCheck,
            Transaction<?> transaction) throws DatasetException {
        // Keeps only statuses whose task record exists and is new, then maps each to its task
        // record; already-stored task records are not saved again here.
        taskRecordDataset.store(Collections2.transform(Collections2.filter(records, new Predicate<UpdateStatus>() {
            @Override
            public boolean apply(UpdateStatus updateStatus) {
                return updateStatus.getTaskRecord() != null && updateStatus.getTaskRecord().isNewRecord();
            }
        }), new Function<UpdateStatus, TaskRecord>() {
            @Override
            public TaskRecord apply(UpdateStatus updateStatus) {
                return updateStatus.getTaskRecord();
            }
        }), permissionsToCheck, transaction);
    }

}
