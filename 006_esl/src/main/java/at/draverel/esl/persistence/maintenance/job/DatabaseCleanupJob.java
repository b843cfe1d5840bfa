/*
 * Runs the configured database maintenance strategy's cleanup over Level1 and the history,
 * content, status, battery, event and detail datasets in a single cleanup transaction. The
 * transaction is committed on success; on any failure it is rolled back and the error is wrapped
 * in JobExecutionException.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.maintenance.DatabaseMaintenanceStrategy;
import at.draverel.esl.persistence.transaction.DatabaseCleanupTransaction;
import at.draverel.esl.persistence.transaction.DatabaseCleanupTransactionSupplier;
import at.draverel.toolkit.log.ESLLogger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DatabaseCleanupJob extends AbstractESLJob {

    static ESLLogger logger = ESLLogger.getLogger(DatabaseCleanupJob.class);

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        try {
            // The transaction is opened outside the inner try so that the inner catch can roll it
            // back. A DatasetException from opening it goes to the outer catch.
            DatabaseCleanupTransaction<?> transaction = DatabaseCleanupTransactionSupplier.fromTransactionSupplier(getTransactionSupplier(context)).newTransaction();

            try {
                DatabaseMaintenanceStrategy cleanupStrategy = getCleanupStrategy(context);

                logger.info("Cleaning up database using strategy: %s", cleanupStrategy.getClass().getSimpleName());

                cleanupStrategy.cleanup(getLevel1(context), getUpdateStatusDataset(context), getLabelInfoHistoryDataset(context), getLabelPageContentDataset(context), getLabelActivePageDataset(context), getBatteryReplacementDataset(context), getLabelEventDataset(context), getLabelDetailDataset(context), transaction);
                // Commits only after the whole cleanup has returned, so a failure partway through
                // leaves none of that cleanup's changes committed.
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
}
