/*
 * Runs as a scheduled job that collects two firmware-related configuration values for each online
 * label and passes them to a subclass, which turns them into update tasks that are then queued in
 * throttled batches. executeInternal reads all settings in one transaction and sets the deadline
 * in endTime. It then scans label details in transactions committed every BATCH_COUNT labels,
 * calls createTasks, and finally submits the tasks batch by batch through level1. Before each
 * batch, checkAndWait polls the waiting and scheduled task counts and sleeps until their sum fits
 * the limit. The fields configuration, repository, endTime, level1 and transactionSupplier are
 * reassigned on each run and are visible to the subclass hooks.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelDetailDataset;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.NoTransaction;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.ScheduledTaskCountQuery;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ReadUncommittedORMTransaction;
import at.draverel.esl.persistence.transaction.ReadUncommittedTransactionSupplier;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.InternalTaskOrder;
import at.draverel.esl.type.LabelDetailType;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * This abstract implementation gathers the update state of all known online labels. It is meant to be extended by
 * custom update jobs.
 * <p/>
 * If {@link JobConnectorConfiguration#CONFIG_DRY_RUN} is enabled, no update tasks will be scheduled at all.
 * The maximum time for running updates can be set with {@link JobConnectorConfiguration#CONFIG_UPDATE_JOB_MAX_RUNTIME_IN_MINUTES}
 * in minutes, which defaults to {@link JobConnectorConfiguration#DEFAULT_UPDATE_JOB_MAX_RUNTIME_IN_MINUTES}. Tasks are
 * added in batches of the configured update batch size. Before each batch, the sum of waiting and scheduled tasks is
 * queried, and the job waits until that sum does not exceed the configured maximum waiting task count.
 */
public abstract class AbstractUpdateJob extends AbstractESLJob {

    /**
     * Pause in milliseconds between two polls in checkAndWait, which is 30 seconds.
     */
    protected final int SLEEP_TIMEOUT = 30000;

    /**
     * Number of collected label entries after which the label detail transaction is committed and
     * a new one is opened.
     */
    private static final int BATCH_COUNT = 100;

    static ESLLogger logger = ESLLogger.getLogger(AbstractUpdateJob.class);

    /**
     * Assigned at the start of every run from the job context; its getters are read inside the
     * initial transaction.
     */
    protected JobConnectorConfiguration configuration;
    /**
     * Repository created from the configured temp path
     */
    protected AbstractRepository repository;

    /**
     * Deadline for queueing batches; it is null when the configured runtime is zero or negative,
     * which disables the limit.
     */
    protected DateTime endTime;
    /**
     * Level 1 access of ESL
     */
    protected Level1Implementation level1;
    /**
     * To be used for transactions
     */
    protected ReadUncommittedTransactionSupplier transactionSupplier;

    @Override
    protected void executeInternal(final JobExecutionContext context) throws JobExecutionException {
        // These fields are set before any other step, so the subclass hooks and checkAndWait see
        // the values of the current run.
        level1 = getLevel1(context);

        configuration = getConfiguration(context);
        // Wraps the context's supplier in a ReadUncommittedTransactionSupplier; every transaction
        // opened later in this run comes from this wrapper.
        transactionSupplier = ReadUncommittedTransactionSupplier.fromTransactionSupplier(getTransactionSupplier(context));

        final LabelInfoDataset labelInfoDataset = getLabelInfoDataset(context);
        final LabelDetailDataset labelDetailDataset = getLabelDetailDataset(context);

        try {
            int maxRuntimeInMinutes;
            boolean isDryRun;
            int firmwareUpdateBatchSize;
            int maxWaitingTaskCount;

            // All settings are read in one transaction, which is committed before the label scan;
            // any failure here rolls it back and aborts the run with a JobExecutionException.
            ReadUncommittedORMTransaction<?> initialTransaction = transactionSupplier.newTransaction();
            try {
                maxRuntimeInMinutes = configuration.getUpdateFirmwareMaxRuntimeInMinutes(initialTransaction);
                isDryRun = configuration.isDryRun(initialTransaction);

                String tempPath = configuration.getTempPath(initialTransaction);
                firmwareUpdateBatchSize = configuration.getUpdateFirmwareBatchSize(initialTransaction);
                maxWaitingTaskCount = configuration.getUpdateFirmwareMaxWaitingTaskCount(initialTransaction);
                // repository is assigned here, before createTasks is called further down, so
                // createTasks can rely on it being set for this run.
                repository = getRepository(new File(tempPath));

                logger.info("Preparing update with repository: %s, dry run: %b", tempPath, isDryRun);

                initialTransaction.commit();
            } catch (Exception exc) {
                initialTransaction.rollback();
                logger.warn("Could not query update configuration: %s", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
                throw new JobExecutionException(exc);
            }

            // figure out end time from max runtime
            endTime = maxRuntimeInMinutes > 0 ? DateTime.now().plusMinutes(maxRuntimeInMinutes) : null;

            logger.info("Gathering information for update");

            // query all LabelInformation from dataset (online *and* offline) without transaction
            List<LabelInfo> labelInfos = labelInfoDataset.queryAll(NoTransaction.get());
            // Holds one entry per online label; offline labels returned by queryAll are skipped
            // below.
            List<LabelFirmwareInformation> labelFirmwareInformations = Lists.newArrayList();

            // for each (online) label info: create LabelFirmwareInformation object
            ReadUncommittedORMTransaction<?> transaction = transactionSupplier.newTransaction();
            // One transaction covers up to BATCH_COUNT online labels. It is replaced after every
            // commit, and the last partial group is committed after the loop.
            for (LabelInfo labelInfo : labelInfos) {
                if (labelInfo.isOnline()) {
                    try {
                        List<LabelDetail> labelFirmwareInfos = labelDetailDataset
                                .queryLabelDetailsForLabel(labelInfo.getLabelId(), transaction);

                        // search for configs for extendedFirmwareInfo and firmwareChecksum
                        Integer extendedFirmwareInfo = null;
                        Integer firmwareChecksum = null;
                        // A null detail list still produces an entry, with both values null.
                        if (labelFirmwareInfos != null) {
                            for (LabelDetail labelFirmwareInfo : labelFirmwareInfos) {
                                // Only GET_CONFIG details count; if a label has several entries
                                // with the same config id, the last one in the list wins.
                                if (labelFirmwareInfo.getType() == LabelDetailType.GET_CONFIG) {
                                    if (labelFirmwareInfo.getDataId() == LabelConfig.EXTENDED_FIRMWARE_INFO.getConfigId()) {
                                        extendedFirmwareInfo = labelFirmwareInfo.getValue();
                                    } else if (labelFirmwareInfo.getDataId() == LabelConfig.FW_CHECKSUM.getConfigId()) {
                                        firmwareChecksum = labelFirmwareInfo.getValue();
                                    }
                                }
                            }
                        }
                        labelFirmwareInformations.add(new LabelFirmwareInformation(
                                labelInfo,
                                extendedFirmwareInfo,
                                firmwareChecksum));

                        // commit in batches
                        if (labelFirmwareInformations.size() % BATCH_COUNT == 0) {
                            transaction.commit();
                            transaction = ReadUncommittedTransactionSupplier
                                    .fromTransactionSupplier(transactionSupplier).newTransaction();
                        }
                    } catch (Exception exc) {
                        // A failing query for any single label aborts the whole run instead of
                        // skipping that label.
                        transaction.rollback();
                        logger.warn("Could not query label information for update: %s", exc.getMessage());
                        logger.logExceptionIfDebugEnabled(exc);
                        throw new JobExecutionException(exc);
                    }
                }
            }
            transaction.commit();

            logger.info("Generating updates from repository");
            List<Task> tasks = Lists.newArrayList();
            // createTasks runs even in a dry run; only the queueing step below is skipped.
            tasks.addAll(createTasks(labelFirmwareInformations, isDryRun, firmwareUpdateBatchSize, maxWaitingTaskCount));

            // next step: run batches with size firmwareUpdateBatchSize
            if (!isDryRun) {
                // Lists.partition yields consecutive chunks of at most firmwareUpdateBatchSize
                // tasks. For example, 2500 tasks with size 1000 give batches of 1000, 1000 and
                // 500, named "update (1/3)" to "update (3/3)".
                List<List<Task>> batches = Lists.partition(tasks, firmwareUpdateBatchSize);
                Iterator<List<Task>> batchesIterator = batches.iterator();
                int i = 0;
                // The deadline is checked before taking a batch and again after checkAndWait,
                // because waiting for the queue to drain can itself pass the deadline; the
                // remaining batches are then dropped.
                while (batchesIterator.hasNext() && (endTime == null || endTime.isAfter(DateTime.now()))) {
                    List<Task> batch = batchesIterator.next();
                    // CHECK-AND-WAIT
                    checkAndWait(level1, transactionSupplier, maxWaitingTaskCount);
                    if (endTime != null && endTime.isBefore(DateTime.now())) {
                        break;
                    }
                    // i counts submitted batches, so the order name shows this batch's position
                    // among all batches.
                    level1.addTasks(new InternalTaskOrder(String.format("%s (%d/%d)", "update", i + 1, batches.size()), 0L, batch));
                    i++;
                }
            }

            // Logged only when the deadline has passed and tasks exist, so a run that produced no
            // tasks never reports a timeout.
            if (endTime != null && endTime.isBefore(DateTime.now()) && tasks.size() > 0) {
                logger.info("Interrupting updates due to timeout limit reached (%d minute(s))", maxRuntimeInMinutes);
            }

            logger.info("Updates finished successfully");
        } catch (Exception exc) {
            // Wraps every other failure in a JobExecutionException, including those from
            // createTasks and checkAndWait.
            throw new JobExecutionException(exc);
        }
    }

    protected abstract JobConnectorConfiguration getConfiguration(JobExecutionContext context);

    /**
     * Called once per run with the configured temp path; the result is stored in repository.
     */
    protected abstract AbstractRepository getRepository(File tempPath) throws Exception;

    /**
     * Receives one entry per online label; the returned tasks are queued in batches of
     * updateBatchSize unless dryRun is set.
     */
    protected abstract List<Task> createTasks(
            List<LabelFirmwareInformation> labelFirmwareInformations,
            boolean dryRun,
            int updateBatchSize,
            int maxWaitingTaskCount) throws Exception;

    /**
     * A separate hook for the pause in checkAndWait, so subclasses can replace how the wait is
     * done.
     */
    protected void sleep(int reloadTimeout, TimeUnit timeUnit) throws InterruptedException {
        timeUnit.sleep(reloadTimeout);
    }

    /**
     * Blocks until the sum of waiting and scheduled tasks does not exceed the given maximum.
     */
    protected void checkAndWait(final Level1Implementation level1, TransactionSupplier transactionSupplier, final int maxWaitingTaskCount) throws DatasetException, InterruptedException {
        // Both counts start at -1 so their sum is negative, which forces the first query and skips
        // the sleep before it.
        int waitingTaskCount = -1;
        int scheduledTaskCount = -1;
        DatasetQuery<UpdateStatus, Void> waitingTaskQuery = level1.getQuery("updatestatus/waiting/all");
        DatasetQuery<ScheduledTaskCountQuery.IntegerRecord, Void> scheduledTaskQuery = level1.getQuery("scheduledtaskcount");
        // Loops while no valid sum exists yet or the sum is above the limit. With a limit of
        // 10000, 9500 waiting and 800 scheduled tasks give 10300, so it sleeps 30 s and queries
        // again.
        while (waitingTaskCount + scheduledTaskCount < 0 || (waitingTaskCount + scheduledTaskCount) > maxWaitingTaskCount) {
            if (waitingTaskCount + scheduledTaskCount >= 0) {
                // sleep between queries, not before the first one
                sleep(SLEEP_TIMEOUT, TimeUnit.MILLISECONDS);
            }
            Transaction<?> transaction = transactionSupplier.newTransaction();
            try {
                waitingTaskCount = waitingTaskQuery.getCount(QueryRestriction.newUnpagedQuery(), transaction);
                List<ScheduledTaskCountQuery.IntegerRecord> scheduledTasks = scheduledTaskQuery.getResult(QueryRestriction.newUnpagedQuery(), transaction).getRecords();
                // If the scheduled count query does not return exactly one record, the previous
                // scheduled count is kept.
                if (scheduledTasks.size() == 1) {
                    scheduledTaskCount = scheduledTasks.get(0).getValue();
                }
                transaction.commit();
            } catch (DatasetException exc) {
                // Only a DatasetException triggers a rollback before the rethrow; a new
                // transaction is opened for each poll.
                transaction.rollback();
                throw exc;
            }
        }
    }
}
