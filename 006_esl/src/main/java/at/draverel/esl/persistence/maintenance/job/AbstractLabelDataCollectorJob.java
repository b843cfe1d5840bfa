/*
 * Collects data from online labels: subclasses turn the labels into tasks, which are then handed
 * to Level1 in throttled batches. executeInternal reads all label info in one read-uncommitted
 * transaction, keeps the online labels, calls createTasks in that same transaction and commits. It
 * then partitions the tasks by the configured batch size. Before each batch, checkAndWait polls
 * the waiting and scheduled task counts until their sum is within the configured limit. Subclasses
 * supply createTasks and getTaskOrderName and can read their configuration from the job data map
 * under KEY_CONFIGURATION.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.ScheduledTaskCountQuery;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ReadUncommittedORMTransaction;
import at.draverel.esl.persistence.transaction.ReadUncommittedTransactionSupplier;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.InternalTaskOrder;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public abstract class AbstractLabelDataCollectorJob extends AbstractESLJob {

    static ESLLogger logger = ESLLogger.getLogger(AbstractLabelDataCollectorJob.class);

    public static final String KEY_CONFIGURATION = "collectorConfiguration";

    private static final int RELOAD_TIMEOUT_SECONDS = 15;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // This read-uncommitted supplier is reused by checkAndWait, so the throttling queries run
        // in read-uncommitted transactions too.
        ReadUncommittedTransactionSupplier transactionSupplier = ReadUncommittedTransactionSupplier.fromTransactionSupplier(getTransactionSupplier(context));

        try {
            ReadUncommittedORMTransaction<?> transaction = transactionSupplier.newTransaction();

            logger.info("Executing label data collector job: %s", getClass().getSimpleName());

            LabelInfoDataset labelInfoDataset = getLabelInfoDataset(context);
            List<LabelInfo> labelInfos;
            try {
                labelInfos = labelInfoDataset.queryAll(transaction);
            }
            catch (Exception exc) {
                transaction.rollback();
                throw new JobExecutionException(exc);
            }

            // Collections2.filter returns a lazy filtered view of labelInfos, not a copy; isOnline
            // is evaluated whenever the view is iterated.
            Collection<LabelInfo> onlineLabelInfos = Collections2.filter(labelInfos, new Predicate<LabelInfo>() {
                @Override
                public boolean apply(LabelInfo labelInfo) {
                    return labelInfo.isOnline();
                }
            });

            List<Task> tasks = Lists.newArrayList();

            // First, create all the tasks within one transaction; roll back if creating them fails
            try {
                // createTasks runs inside the transaction that read the labels. Any exception
                // rolls that transaction back and aborts the job before any task reaches Level1.
                tasks = createTasks(onlineLabelInfos, context, transaction);
                transaction.commit();
            }
            catch (Exception exc) {
                transaction.rollback();
                throw new JobExecutionException(exc);
            }

            // Put them into smaller chunks, then hand them over to Level1
            Level1Implementation level1 = getLevel1(context);

            // Lists.partition gives consecutive sublists, and the last one may be shorter. For
            // example, 250 tasks with a batch size of 100 give 100, 100 and 50. An empty task list
            // gives no partitions, so no order is added.
            List<List<Task>> partitions = Lists.partition(tasks, Config.getDataCollectorBatchSize());

            for(int index=0;index<partitions.size();index++) {
                // Before adding, wait until the number of pending tasks is within the limit
                checkAndWait(level1, transactionSupplier);
                // The order name shows a one-based position. With three partitions, the second
                // order is named "<name> (2/3)".
                level1.addTasks(new InternalTaskOrder(String.format("%s (%d/%d)", getTaskOrderName(), (index+1), partitions.size()), 0, partitions.get(index)));
            }
        }
        catch (Exception exc) {
            // Also wraps failures from the throttling wait, including an interrupted sleep, and
            // from addTasks.
            throw new JobExecutionException(exc);
        }
    }

    /**
     * Blocks until the waiting update statuses plus the scheduled task count are at most
     * Config.getDataCollectorWaitingTaskLimit(). The counts are queried once before any sleep.
     */
    private void checkAndWait(Level1Implementation level1, TransactionSupplier transactionSupplier) throws DatasetException, InterruptedException {
        int waitingTaskCount = -1;
        int scheduledTaskCount = -1;

        DatasetQuery<UpdateStatus, Void> waitingTaskQuery = level1.getQuery("updatestatus/waiting/all");
        DatasetQuery<ScheduledTaskCountQuery.IntegerRecord, Void> scheduledTaskQuery = level1.getQuery("scheduledtaskcount");

        // The negative initial values force the counts to be queried at least once
        while(waitingTaskCount + scheduledTaskCount < 0 || (waitingTaskCount + scheduledTaskCount) > Config.getDataCollectorWaitingTaskLimit()) {
            // Sleep a few seconds if exceeding the limit
            if(waitingTaskCount + scheduledTaskCount >= 0) {
                // Example: with a limit of 500, 300 waiting plus 250 scheduled is 550, so the loop
                // sleeps 15 seconds and queries again.
                sleep(RELOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }

            // Each polling round opens its own transaction and commits it before the next round.
            Transaction<?> transaction = transactionSupplier.newTransaction();

            try {
                waitingTaskCount = waitingTaskQuery.getCount(QueryRestriction.newUnpagedQuery(), transaction);
                List<ScheduledTaskCountQuery.IntegerRecord> records = scheduledTaskQuery.getResult(QueryRestriction.newUnpagedQuery(), transaction).getRecords();

                // If the query does not return exactly one record, scheduledTaskCount keeps its
                // previous value.
                if(records.size() == 1) {
                    scheduledTaskCount = records.get(0).getValue();
                }

                transaction.commit();
            }
            catch (DatasetException exc) {
                transaction.rollback();
                throw exc;
            }
        }
    }

    private void sleep(int reloadTimeout, TimeUnit unit) throws InterruptedException {
        // TimeUnit.sleep throws InterruptedException, which propagates to executeInternal and is
        // wrapped there.
        unit.sleep(reloadTimeout);
    }

    protected abstract List<Task> createTasks(Collection<LabelInfo> labelInfos, JobExecutionContext context, Transaction<?> transaction) throws Exception;

    protected abstract String getTaskOrderName();

    /**
     * Casts the job data map entry; an absent key yields null.
     */
    protected LabelDataCollectorConfiguration getConfiguration(JobExecutionContext context) {
        return (LabelDataCollectorConfiguration) context.getJobDetail().getJobDataMap().get(KEY_CONFIGURATION);
    }
}
