/*
 * Deletes aged records from four stores in one pass: first archive tasks and update status through
 * the update status dataset, then label info history, then label events. Each store gets an age
 * threshold in days, read from Config at call time, plus a per-pass record cap. The caps and the
 * batch size are fixed at construction, so between runs only the day thresholds follow
 * configuration changes. All deletions share the caller's transaction, and the elapsed time of the
 * whole pass is logged at the end.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelEventDataset;
import at.draverel.esl.persistence.dataset.LabelInfoHistoryDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.UpdateStatusDataset;
import at.draverel.toolkit.log.ComputationTimeLogger;
import at.draverel.toolkit.log.ESLLogger;

public class DatabaseCleanup {

    static ESLLogger logger = ESLLogger.getLogger(DatabaseCleanup.class);

    /**
     * Cap on records removed per pass for archive tasks, update status and label events; label
     * info history has its own, larger cap.
     */
    private static final int DEFAULT_MAX_CLEANUP_RECORDS = 10000;

    private static final int DEFAULT_MAX_CLEANUP_LABEL_HISTORY_RECORDS = 100000;

    /**
     * Used only by the two update status cleanups; the history and event cleanups are given no
     * batch size.
     */
    private static final int DEFAULT_BATCH_SIZE = 1000;

    private final UpdateStatusDataset updateStatusDataset;

    private final LabelInfoHistoryDataset labelInfoHistoryDataset;

    private final LabelEventDataset labelEventDataset;

    private final int maxCleanupRecords;

    private final int batchSize;

    private final int maxCleanupLabelHistoryRecords;

    public DatabaseCleanup(UpdateStatusDataset updateStatusDataset,
        LabelInfoHistoryDataset labelInfoHistoryDataset,
        LabelEventDataset labelEventDataset) {
        // Applies the defaults: up to 10000 records per store, batches of 1000, and up to 100000
        // history records.
        this(updateStatusDataset,
            labelInfoHistoryDataset,
            labelEventDataset,
            DEFAULT_MAX_CLEANUP_RECORDS,
            DEFAULT_BATCH_SIZE,
            DEFAULT_MAX_CLEANUP_LABEL_HISTORY_RECORDS);
    }

    public DatabaseCleanup(UpdateStatusDataset updateStatusDataset,
        LabelInfoHistoryDataset labelInfoHistoryDataset,
        LabelEventDataset labelEventDataset,
        int maxCleanupRecords,
        int batchSize,
        int maxCleanupLabelHistoryRecords) {
        this.maxCleanupRecords = maxCleanupRecords;
        this.batchSize = batchSize;
        this.updateStatusDataset = updateStatusDataset;
        this.labelInfoHistoryDataset = labelInfoHistoryDataset;
        this.labelEventDataset = labelEventDataset;
        this.maxCleanupLabelHistoryRecords = maxCleanupLabelHistoryRecords;
    }

    public void cleanup(Transaction<?> transaction) throws DatasetException {
        logger.info("Running database cleanup");
        ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger);
        timeLogger.start();
        // The four calls run in this fixed order on one transaction; a DatasetException from any
        // of them ends the pass, so the later stores are not cleaned and the finish time is not
        // logged.
        updateStatusDataset.cleanupArchiveTasks(Config.getCleanupArchiveTasksAfterDays(),
            maxCleanupRecords,
            batchSize,
            transaction);
        updateStatusDataset.cleanupUpdateStatus(Config.getCleanupUpdateStatusAfterDays(),
            maxCleanupRecords,
            batchSize,
            transaction);
        labelInfoHistoryDataset.cleanupHistory(Config.getCleanupLabelInfoHistoryAfterDays(),
            maxCleanupLabelHistoryRecords,
            transaction);
        labelEventDataset.cleanupEvents(Config.getCleanupLabelEventsAfterDays(), maxCleanupRecords, transaction);
        timeLogger.logTimeInfo("Finished database cleanup");
    }

}
