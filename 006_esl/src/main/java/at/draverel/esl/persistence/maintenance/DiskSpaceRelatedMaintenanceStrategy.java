/*
 * Requests a service shutdown when the data partition's used space exceeds 90 percent of its
 * total. Snapshots arrive through the FileSystemInformationListener callback and are stored.
 * executeShutdownOnExceedingThreshold tests the stored snapshot and requests the shutdown at most
 * once, because a flag set afterwards blocks further checks. Unlike the database strategy variant,
 * it removes no records.
 */
package at.draverel.esl.persistence.maintenance;

import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.server.FileSystemInformationListener;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.os.FileSystem;
import at.draverel.toolkit.os.FileSystemInfo;

import java.io.File;

/**
 * Shuts down the service if disk space usage exceeds a certain threshold.
 */
public class DiskSpaceRelatedMaintenanceStrategy
        implements FileSystemInformationListener {

	static ESLLogger logger = ESLLogger.getLogger(DiskSpaceRelatedMaintenanceStrategy.class);

	private static final int SHUTDOWN_RATIO = 90;

	private final File dataPartition;
	private FileSystemInfo fileSystemInfo;
	/**
	 * Latches true after the first shutdown request; nothing in this class resets it.
	 */
	private boolean actionInProgress;

	public DiskSpaceRelatedMaintenanceStrategy(final File dataPartition) {
		this.dataPartition = dataPartition;
	}

	public void executeShutdownOnExceedingThreshold(Level1Implementation level1) {
		// Without a snapshot yet, or after a shutdown was requested, the call returns without
		// checking.
		if (!actionInProgress && fileSystemInfo != null) {
			// Check disk space usage
			FileSystem dataPartitionFileSystem = fileSystemInfo.getByFile(dataPartition);
			if (dataPartitionFileSystem != null) {
				// Check disk space usage
				if (isDiskSpaceUsageOverShutdownThreshold(dataPartitionFileSystem)) {
					
					// Execute shutdown
					level1.shutdownService();
					actionInProgress = true;
				}
			}
		}
	}

	/**
	 * 920 used of 1000 total gives 92.0, which is above the strictly-greater 90 limit.
	 */
	private static double getRatio(final long numerator, final long denominator) {
		return (((double) numerator / (double) denominator) * 100d);
	}

	private static boolean isDiskSpaceUsageOverShutdownThreshold(final FileSystem dataPartitionFileSystem) {

		final long partitionTotalSize = dataPartitionFileSystem.getTotalSpaceInBytes();
		final long partitionUsedBytes = dataPartitionFileSystem.getUsedSpaceInBytes();

		double usedPercent = getRatio(partitionUsedBytes, partitionTotalSize);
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
	 * Independent of the stored snapshot and flag, and never requests a shutdown itself; acting on
	 * the result is left to the caller.
	 */
	public static boolean isPartitionOutOfSpace(final File partition) {
		FileSystem dataPartitionFileSystem = new FileSystem(partition, null);
		return isDiskSpaceUsageOverShutdownThreshold(dataPartitionFileSystem);
	}

	@Override
	public void notifyFileSystemInformationUpdated(FileSystemInfo fileSystemInfo) {
		this.fileSystemInfo = fileSystemInfo;
	}
}
