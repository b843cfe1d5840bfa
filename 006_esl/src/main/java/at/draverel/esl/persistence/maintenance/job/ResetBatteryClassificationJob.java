/*
 * Clears the stored battery calculation values of all labels in one batched ORM transaction,
 * committing on success and rolling back on any failure. Errors are rethrown as
 * JobExecutionException so the scheduler sees the failure.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelDetailDataset;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.transaction.BatchUpdateORMTransaction;
import at.draverel.esl.persistence.transaction.BatchUpdateTransactionSupplier;
import at.draverel.toolkit.log.ESLLogger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ResetBatteryClassificationJob extends AbstractESLJob {

    static ESLLogger logger = ESLLogger.getLogger(ResetBatteryClassificationJob.class);

    /**
     * Batch size handed to the batch-update supplier when the transaction is created.
     */
    private static final int BATCH_COUNT = 100;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        TransactionSupplier transactionSupplier = getTransactionSupplier(context);
        LabelDetailDataset labelDetailDataset = getLabelDetailDataset(context);
        try {
            BatchUpdateORMTransaction<?> transaction =
                    BatchUpdateTransactionSupplier.fromTransactionSupplier(transactionSupplier, BATCH_COUNT).newTransaction();
            try {
                logger.info("Resetting battery calculation average");
                int deletedRecords = labelDetailDataset.resetCalculatedBatteryValues(transaction);
                transaction.commit();

                logger.info("Deleted battery average for %d labels", deletedRecords);
            }
            catch (Exception exc) {
                // Any failure after the transaction exists, including during commit, rolls it back
                // before rethrowing.
                transaction.rollback();
                throw new JobExecutionException(exc);
            }
        }
        catch (DatasetException exc) {
            // Catches DatasetException raised outside the inner block, such as while creating the
            // transaction.
            throw new JobExecutionException(exc);
        }
    }
}
