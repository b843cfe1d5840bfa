/*
 * Combines a disk-usage check with the default record cleanup. notifyFileSystemInfo stores the
 * latest file-system snapshot. Each cleanup call looks up the data partition in that snapshot, and
 * if used space exceeds 90 percent of total it asks level1 to shut the service down and sets a
 * flag. Once that flag is set, later cleanup calls return without doing anything, record cleanup
 * included. The static isPartitionOutOfSpace applies the same threshold to any partition without
 * needing a snapshot.
 */
package at.draverel.esl.persistence.maintenance;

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
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.os.FileSystem;
import at.draverel.toolkit.os.FileSystemInfo;

import java.io.File;

/**
 * Shuts down the service if disk space usage exceeds a certain threshold
 * and cleans up database entries like the default strategy.
 */
public class DiskSpaceRelatedDatabaseMaintenanceStrategy implements DatabaseMaintenanceStrategy {

    static ESLLogger logger = ESLLogger.getLogger(DiskSpaceRelatedDatabaseMaintenanceStrategy.class);

    /**
     * Percent limit compared with strictly greater, so exactly 90.0 percent usage does not trigger
     * a shutdown.
     */
    private static final int SHUTDOWN_RATIO = 90;

    private final DefaultDatabaseMaintenanceStrategy defaultStrategy;
    private final File dataPartition;
    /**
     * Null until the first notifyFileSystemInfo call; until then cleanup skips the disk check and
     * only removes records.
     */
    private FileSystemInfo fileSystemInfo;
    /**
     * Set after the shutdown request and never reset in this class, so it latches and turns every
     * later cleanup call into a no-op.
     */
    private boolean actionInProgress;

    public DiskSpaceRelatedDatabaseMaintenanceStrategy(final File dataPartition) {
        this.dataPartition = dataPartition;
        this.defaultStrategy = new DefaultDatabaseMaintenanceStrategy();
    }

    @Override
    public void notifyFileSystemInfo(FileSystemInfo fileSystemInfo) {
        logger.info(String.format("Set FileSystemInfo for DiskSpaceRelatedDatabaseMaintenanceStrategy: %s",
                fileSystemInfo));
        // Replaces any earlier snapshot; the next cleanup call checks against this one.
        this.fileSystemInfo = fileSystemInfo;
    }

    @Override
    public void notifyDatabaseStatistics(DatabaseSizeStatistics statistics) {
        // Not needed
    }

    @Override
    public void cleanup(Level1Implementation level1, UpdateStatusDataset updateStatusDataset,
                        LabelInfoHistoryDataset labelInfoHistoryDataset,
                        LabelPageContentDataset labelPageContentDataset,
                        LabelActivePageDataset labelActivePageDataset,
                        BatteryReplacementRecordDataset batteryReplacementDataset,
                        LabelEventDataset labelEventDataset, LabelDetailDataset labelDetailDataset,
                        Transaction<?> transaction) throws DatasetException {
        logger.info("call cleanup");
        if (!actionInProgress) {
            // Check disk space usage
            if (fileSystemInfo != null) {
                logger.info("FileSystemInfo is not null");
                FileSystem dataPartitionFileSystem =
                        fileSystemInfo.getByFile(dataPartition);
                // The data partition may be absent from the snapshot; then the disk check is
                // skipped and only the record cleanup runs.
                if (dataPartitionFileSystem != null) {
                    // Check disk space usage
                    if (isDiskSpaceUsageOverShutdownThreshold(dataPartitionFileSystem)) {
                        // Execute shutdown
                        logger.info("Execute shutdown of service");
                        level1.shutdownService();
                        // Record cleanup still runs below in this same call. If shutdownService
                        // throws, the flag stays false and that cleanup is skipped for this call.
                        actionInProgress = true;
                    }
                }
            }
            // Cleanup runs regardless of the disk space usage
            defaultStrategy.cleanup(level1, updateStatusDataset, labelInfoHistoryDataset,
                    labelPageContentDataset, labelActivePageDataset,
                    batteryReplacementDataset, labelEventDataset, labelDetailDataset,
                    transaction);
        }
    }

    /**
     * Percentage of numerator over denominator; 950 used of 1000 total gives 95.0. With a zero
     * denominator the result is NaN for a zero numerator, which never exceeds 90, or Infinity
     * otherwise, which does.
     */
    private static double getRatio(long numerator, long denominator) {
        return (((double) numerator / (double) denominator) * 100d);
    }

    /**
     * Logs both the warning and the error itself whenever it returns true, so callers need not log
     * the shutdown reason.
     */
    private static boolean isDiskSpaceUsageOverShutdownThreshold(FileSystem dataPartitionFileSystem) {
        long partitionTotalSize = dataPartitionFileSystem.getTotalSpaceInBytes();
        long partitionUsedBytes = dataPartitionFileSystem.getUsedSpaceInBytes();

        double usedPercent = DiskSpaceRelatedDatabaseMaintenanceStrategy
                .getRatio(partitionUsedBytes, partitionTotalSize);
        if (usedPercent > SHUTDOWN_RATIO) {
            logger.warn("Used disk space (%.2f %%) exeeds (%d %%) limit for file system %s ",
                    new Object[]{usedPercent, SHUTDOWN_RATIO, dataPartitionFileSystem.getFile().toString()});
            logger.error("Shutting down service due to low disk space on %s",
                    new Object[]{dataPartitionFileSystem.getFile().toString()});

            return true;
        }

        return false;
    }

    /**
     * Builds a FileSystem straight from the path, with null as its second argument, and applies
     * the same 90 percent test. It neither reads nor changes any instance's snapshot or flag.
     */
    public static boolean isPartitionOutOfSpace(File partition) {
        FileSystem dataPartitionFileSystem = new FileSystem(partition, null);
        return isDiskSpaceUsageOverShutdownThreshold(dataPartitionFileSystem);
    }
}
