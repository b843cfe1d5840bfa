/*
 * First checks whether free disk space calls for shutting down, then refreshes the database size
 * statistics and logs them. The disk-space strategy and the statistics generator come from the job
 * data map under the two key constants. The statistics are updated in one read-uncommitted
 * transaction, which is committed after logging and rolled back if updating or logging throws.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.maintenance.DatabaseSizeStatistics;
import at.draverel.esl.persistence.maintenance.DatabaseSizeStatisticsGenerator;
import at.draverel.esl.persistence.maintenance.DatabaseTableSizeStatistic;
import at.draverel.esl.persistence.maintenance.DiskSpaceRelatedMaintenanceStrategy;
import at.draverel.esl.persistence.transaction.ReadUncommittedORMTransaction;
import at.draverel.esl.persistence.transaction.ReadUncommittedTransactionSupplier;
import at.draverel.toolkit.log.ESLLogger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DatabaseStatisticsJob extends AbstractESLJob {

    static ESLLogger logger = ESLLogger.getLogger(DatabaseStatisticsJob.class);

    /**
     * These keys must be in the job detail's JobDataMap; a missing entry makes the getters below
     * return null.
     */
    public static final String KEY_DATABASE_STATISTICS_GENERATOR = "databaseStatisticsGenerator";
    public static final String KEY_DISK_SPACE_RELATED_STRATEGY   = "diskSpaceRelatedMaintenanceStrategy";

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // First, check if we have to shut down immediately due to disk space
        DiskSpaceRelatedMaintenanceStrategy diskSpaceRelatedMaintenanceStrategy = getDiskSpaceRelatedMaintenanceStrategy(context);
        // Runs before any transaction is opened and outside the try blocks, so the shutdown check
        // happens even if the statistics step later fails.
        diskSpaceRelatedMaintenanceStrategy.executeShutdownOnExceedingThreshold(getLevel1(context));

        TransactionSupplier transactionSupplier = getTransactionSupplier(context);

        DatabaseSizeStatisticsGenerator databaseStatisticsGenerator = getDatabaseStatisticsGenerator(context);

        try {
            // A DatasetException from opening the transaction goes to the outer catch, which has
            // no transaction to roll back.
            ReadUncommittedORMTransaction<?> transaction = ReadUncommittedTransactionSupplier.fromTransactionSupplier(transactionSupplier).newTransaction();

            try {
                DatabaseSizeStatistics statistics = databaseStatisticsGenerator.updateStatistics(transaction);

                logger.info(statistics.toString());

                // Per-table lines are produced only at debug level; the summary line above is
                // always logged at info.
                if(logger.isDebugEnabled()) {
                    for(DatabaseTableSizeStatistic statistic : statistics.getStatistics()) {
                        logger.debug(statistic.toString());
                    }
                }

                // Committed after logging; any exception before this point rolls the transaction
                // back.
                transaction.commit();
            }
            catch (Exception exc) {
                transaction.rollback();
                throw new JobExecutionException(exc);
            }
        }
        catch (DatasetException exc) {
            throw new JobExecutionException(exc);
        }
    }

    private DatabaseSizeStatisticsGenerator getDatabaseStatisticsGenerator(JobExecutionContext context) {
        // Casts the job data map entry; an absent key yields null.
        return (DatabaseSizeStatisticsGenerator) context.getJobDetail().getJobDataMap().get(KEY_DATABASE_STATISTICS_GENERATOR);
    }

    private DiskSpaceRelatedMaintenanceStrategy getDiskSpaceRelatedMaintenanceStrategy(JobExecutionContext context) {
        // Casts the job data map entry; an absent key yields null, which would fail at the
        // shutdown check.
        return (DiskSpaceRelatedMaintenanceStrategy) context.getJobDetail().getJobDataMap().get(KEY_DISK_SPACE_RELATED_STRATEGY);
    }
}
