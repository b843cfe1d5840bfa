/*
 * Recalculates the battery classification of every online label by passing each label and the
 * label detail dataset to the battery classification cache. The work runs in read-uncommitted
 * transactions that are committed after every 100 online labels. A failure rolls back only the
 * batch in progress, and batches committed earlier stay committed.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.battery.BatteryClassificationCache;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelDetailDataset;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.persistence.transaction.ReadUncommittedORMTransaction;
import at.draverel.esl.persistence.transaction.ReadUncommittedTransactionSupplier;
import at.draverel.toolkit.log.ESLLogger;

import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class BatteryClassificationJob extends AbstractESLJob {

    static ESLLogger logger = ESLLogger.getLogger(BatteryClassificationJob.class);

    private static final int BATCH_COUNT = 100;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        TransactionSupplier transactionSupplier = getTransactionSupplier(context);

        BatteryClassificationCache batteryClassificationCache = getBatteryClassificationCache(context);

        LabelInfoDataset labelInfoDataset = getLabelInfoDataset(context);
        LabelDetailDataset labelDetailDataset = getLabelDetailDataset(context);

        try {
            ReadUncommittedORMTransaction<?> transaction = ReadUncommittedTransactionSupplier.fromTransactionSupplier(transactionSupplier).newTransaction();

            try {
                List<LabelInfo> labelInfos = labelInfoDataset.queryAll(transaction);
                // This count includes offline labels, which the loop skips.
                logger.info("Calculating battery status for %d labels", labelInfos.size());

                int count = 0;

                for(LabelInfo labelInfo : labelInfos) {
                    if(labelInfo.isOnline()) {
                        batteryClassificationCache.updateCalculation(labelInfo, labelDetailDataset, transaction);
                        count++;

                        // Only online labels are counted. With 250 online labels, commits happen
                        // after 100 and 200, and the final commit covers the remaining 50.
                        if(count % BATCH_COUNT == 0) {
                            transaction.commit();
                            // The new transaction replaces the committed one, so the catch below
                            // rolls back whichever transaction is current.
                            transaction = ReadUncommittedTransactionSupplier.fromTransactionSupplier(transactionSupplier).newTransaction();
                        }
                    }
                }

                transaction.commit();
            }
            catch (Exception exc) {
                transaction.rollback();
                throw new JobExecutionException(exc);
            }
        }
        catch (DatasetException exc) {
            // Reached when opening the first transaction fails.
            throw new JobExecutionException(exc);
        }
    }
}
