/*
 * Scheduled job that writes the label infos held in the shared PersistLabelInfoCache to storage in
 * a single transaction, and empties the cache when a run is not executed.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.server.PersistLabelInfoCache;
import at.draverel.toolkit.log.ESLLogger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class PersistLabelInfoJob extends AbstractESLJob {

    static ESLLogger logger = ESLLogger.getLogger(PersistLabelInfoJob.class);

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {

        PersistLabelInfoCache persistLabelInfoCache = getLabelInfoCache(context);

        logger.info("Persisting label infos");

        try {
            Transaction<?> transaction = getTransactionSupplier(context).newTransaction();
            try {
                persistLabelInfoCache.persistInfos(transaction);

                // persistInfos may commit the transaction itself, so commit only when it has not.
                if (!transaction.isCommitted())
                    transaction.commit();

            } catch (Exception exc) {
                // Rolled back on any failure, and the outer catch then wraps the exception in a
                // JobExecutionException.
                transaction.rollback();
                throw exc;
            }

        } catch (Exception exc) {
            throw new JobExecutionException(exc);
        }
    }

    @Override
    protected void jobNotExecuted(JobExecutionContext context) {
        PersistLabelInfoCache persistLabelInfoCache = getLabelInfoCache(context);
        persistLabelInfoCache.clearCache();
    }

}
