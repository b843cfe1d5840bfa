/*
 * Removes aged records from several datasets in one pass. The interface entry point reads the
 * record cap, batch size and label-history cap from Config and forwards them to the overload. The
 * overload calls each dataset's cleanup in a fixed sequence, all within the same caller-supplied
 * transaction, and logs the elapsed time at the end.
 */
package at.draverel.esl.persistence.maintenance;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.BatteryReplacementRecordDataset;
import at.draverel.esl.persistence.dataset.LabelActivePageDataset;
import at.draverel.esl.persistence.dataset.LabelDetailDataset;
import at.draverel.esl.persistence.dataset.LabelEventDataset;
import at.draverel.esl.persistence.dataset.LabelInfoHistoryDataset;
import at.draverel.esl.persistence.dataset.LabelPageContentDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.UpdateStatusDataset;
import at.draverel.toolkit.log.ComputationTimeLogger;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.os.FileSystemInfo;

/**
 * Cleans up old database entries using the configured limits
 */
public class DefaultDatabaseMaintenanceStrategy implements DatabaseMaintenanceStrategy {

    static ESLLogger logger = ESLLogger.getLogger(DefaultDatabaseMaintenanceStrategy.class);

    @Override
    public void cleanup(Level1Implementation level1, UpdateStatusDataset updateStatusDataset, LabelInfoHistoryDataset
            labelInfoHistoryDataset, LabelPageContentDataset labelPageContentDataset, LabelActivePageDataset
                                labelActivePageDataset,
                        final BatteryReplacementRecordDataset batteryReplacementDataset,
                        final LabelEventDataset labelEventDataset,
                        final LabelDetailDataset labelDetailDataset,
                        final Transaction<?> transaction) throws DatasetException {
        // Only the three limits are resolved here; the per-dataset day thresholds are read from
        // Config inside the overload on every run.
        cleanup(updateStatusDataset, labelInfoHistoryDataset, labelPageContentDataset, labelActivePageDataset,
                batteryReplacementDataset, labelEventDataset, labelDetailDataset,
                Config.getCleanupMaxRecords(), Config.getCleanupBatchSize(),
                Config.getCleanupMaxLabelHistoryRecords(), transaction);
    }

    /**
     * Lets callers pass their own caps instead of Config's. Only the update-status and
     * archive-task steps receive batchSize. Label detail history is aged by the archive-task day
     * limit. Label info history uses maxCleanupLabelHistoryRecords rather than maxCleanupRecords.
     * A DatasetException from any step propagates at once and skips the steps after it. Whether
     * earlier deletions persist then depends on what the caller does with the shared transaction.
     */
    public void cleanup(UpdateStatusDataset updateStatusDataset, LabelInfoHistoryDataset labelInfoHistoryDataset,
                        LabelPageContentDataset labelPageContentDataset, LabelActivePageDataset labelActivePageDataset,
                        final BatteryReplacementRecordDataset batteryReplacementDataset,
                        final LabelEventDataset labelEventDataset,
                        final LabelDetailDataset labelDetailDataset,
                        final int maxCleanupRecords, final int batchSize, final int maxCleanupLabelHistoryRecords,
                        final Transaction<?> transaction) throws DatasetException {
        logger.info("Running database cleanup");

        ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger);
        // Started before the first step so the final log line covers every dataset cleanup.
        timeLogger.start();

        // Cleanup update status
        updateStatusDataset.cleanupUpdateStatus(
                Config.getCleanupUpdateStatusAfterDays(), maxCleanupRecords, batchSize, transaction);

        // Cleanup archive tasks
        updateStatusDataset.cleanupArchiveTasks(
                Config.getCleanupArchiveTasksAfterDays(), maxCleanupRecords, batchSize, transaction);

        // Cleanup label detail history
        labelDetailDataset.cleanupHistory(
                Config.getCleanupArchiveTasksAfterDays(), maxCleanupRecords, transaction);

        // Cleanup label history
        labelInfoHistoryDataset.cleanupHistory(Config.getCleanupLabelInfoHistoryAfterDays(),
                maxCleanupLabelHistoryRecords, transaction);

        // Cleanup battery replacement records
        batteryReplacementDataset.cleanupHistory(Config.getCleanupBatteryReplacementAfterDays(),
                maxCleanupRecords, transaction);

        // Cleanup label events
        labelEventDataset.cleanupEvents(Config.getCleanupLabelEventsAfterDays(), maxCleanupRecords,
                transaction);

        // Cleanup page contents
        labelPageContentDataset.cleanupContent(transaction);
        // Both page-content cleanups receive only the transaction, so no day limit or record cap
        // is applied to them here.
        labelActivePageDataset.cleanupContent(transaction);

        // Reached only when every step succeeded; after an exception neither the finish message
        // nor the elapsed time is logged.
        timeLogger.logTimeInfo("Finished database cleanup");
    }

    @Override
    public void notifyFileSystemInfo(FileSystemInfo fileSystemInfo) {
        // Not needed
    }

    @Override
    public void notifyDatabaseStatistics(DatabaseSizeStatistics statistics) {
        // Not needed
    }
}
