/*
 * Base for the maintenance jobs run by Quartz: execute decides whether a run may go ahead, hands
 * the work to the subclass's executeInternal, and records run statistics in the job detail's data
 * map. Collaborators such as datasets, caches, the session factory and the cleanup strategy travel
 * in that same map under the public KEY_ constants, and the protected getters cast them back out.
 * Whether a run is allowed comes from a manual-trigger flag or from a configuration entry whose
 * key is stored under KEY_ENABLED. The previous execution time, execution count and duration
 * stored here are read back by JobStatistic, which rebuilds the same key names from the job
 * identifier.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.battery.BatteryClassificationCache;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.BatteryReplacementRecordDataset;
import at.draverel.esl.persistence.dataset.ConfigurationDataset;
import at.draverel.esl.persistence.dataset.LabelActivePageDataset;
import at.draverel.esl.persistence.dataset.LabelDetailDataset;
import at.draverel.esl.persistence.dataset.LabelEventDataset;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.LabelInfoHistoryDataset;
import at.draverel.esl.persistence.dataset.LabelPageContentDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.dataset.UpdateStatusDataset;
import at.draverel.esl.persistence.maintenance.DatabaseMaintenanceStrategy;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.server.PersistLabelInfoCache;
import at.draverel.esl.type.BasicType;
import at.draverel.toolkit.log.ESLLogger;

import org.hibernate.SessionFactory;
import org.joda.time.DateTime;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public abstract class ESLJob implements IdentifiableInterruptableJob {

    static ESLLogger logger = ESLLogger.getLogger(ESLJob.class);

    /**
     * Job data map keys; the scheduler setup must put the matching objects under them, because
     * each getter below casts the stored value to the expected type and a missing entry comes back
     * as null.
     */
    public static final String KEY_JOB_IDENTIFIER = "jobIdentifier";
    public static final String KEY_UPDATE_STATUS_DATASET = "updateStatusDataset";
    public static final String KEY_LABEL_INFO_HISTORY_DATASET = "labelInfoHistoryDataset";
    public static final String KEY_LABEL_PAGE_CONTENT_DATASET = "labelPageContentDataset";
    public static final String KEY_LABEL_ACTIVE_PAGE_DATASET = "labelActivePageDataset";
    /**
     * Holds the Level1Implementation, which also supplies the transaction supplier used by
     * isEnabled and by subclasses.
     */
    public static final String KEY_LEVEL1_IMPLEMENTATION_DATASET = "level1";
    public static final String KEY_BATTERY_REPLACEMENT_DATASET = "batteryReplacementRecordDataset";
    public static final String KEY_LABEL_EVENT_DATASET = "labelEventDataset";
    public static final String KEY_LABEL_DETAIL_DATASET = "labelDetailDataset";
    public static final String KEY_CLEANUP_STRATEGY = "cleanupStrategy";
    public static final String KEY_SESSION_FACTORY = "sessionFactory";
    public static final String KEY_PERSIST_LABEL_INFO_CACHE = "persistLabelInfoCache";
    public static final String KEY_LABEL_INFO_DATASET = "labelInfoDataset";
    public static final String KEY_BATTERY_CLASSIFICATION_CACHE = "batteryClassificationCache";
    /**
     * Holds the name of a configuration entry, not a boolean; isEnabled looks that name up in the
     * configuration dataset.
     */
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_CONFIGURATION_DATASET = "configurationDataset";
    /**
     * Read from the merged map (trigger data overrides job data) to bypass the enabled check;
     * execute writes false back into the job detail map after every enabled run.
     */
    public static final String KEY_MANUAL_TRIGGER = "manualTrigger";
    public static final String KEY_PREVIOUS_EXECUTION = "previousExecution";
    /**
     * Set to true after an enabled run finishes, even when it threw, and to false when a run is
     * skipped.
     */
    public static final String KEY_EXECUTED = "executed";
    public static final String KEY_CONFIGURATION_KEY = "configurationKey";
    public static final String KEY_CONFIGURATION_VALUE = "configurationValue";

    /**
     * Private keys, so subclasses write progress only through updateProgress.
     */
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_MAX_PROGRESS = "maxProgress";

    /**
     * Thread running execute, kept so interrupt can reach it; it is null until execute starts, and
     * interrupt then does nothing.
     */
    private Thread currentThread;

    public void execute(JobExecutionContext context) throws JobExecutionException {

        // Captured first so an interrupt arriving during the enabled check still reaches this
        // thread.
        currentThread = Thread.currentThread();

        try {
            if (isEnabled(context)) {
                logger.info("Running job: %s", getJobIdentifier(context));

                JobDataMap data = context.getJobDetail().getJobDataMap();
                // Taken before executeInternal; it becomes the stored previous execution and the
                // base for the duration.
                DateTime startTime = DateTime.now();
                long startMillis = startTime.getMillis();

                try {

                    executeInternal(context);

                } finally {
                    // Thread.interrupted also clears the flag, so an interrupted run records no
                    // statistics and the thread goes back to Quartz uninterrupted; the manual flag
                    // and KEY_EXECUTED are still written below.
                    if (!Thread.interrupted()) {
                        data.put(ESLJob.KEY_PREVIOUS_EXECUTION, startTime);

                        // Count starts at 0 when the key is absent, so the first run stores 1;
                        // e.g. identifier "purge" gives the key "purgeExecutionCount", and a
                        // stored 4 becomes 5.
                        int count = 0;
                        if (data.containsKey(getExecutionCountKey(context)))
                            count = data.getInt(getExecutionCountKey(context));
                        count++;
                        data.put(getExecutionCountKey(context), count);

                        // Duration in milliseconds of this run only, overwriting the previous
                        // value: started at 12000 ms and finished at 12450 ms stores 450.
                        long duration = System.currentTimeMillis() - startMillis;
                        data.put(getExecutionTimeKey(context), duration);
                    }

                    // Cleared so a one-off manual run does not keep bypassing the enabled check on
                    // later scheduled runs.
                    data.put(ESLJob.KEY_MANUAL_TRIGGER, false);
                    jobExecutionFinished(context);
                }

            } else jobNotExecuted(context);

        } catch (DatasetException exc) {
            throw new JobExecutionException(exc);
        } catch (Exception exc) {
            // A JobExecutionException from executeInternal is rethrown unchanged; any other
            // exception, including dataset errors from isEnabled, is wrapped, so Quartz always
            // receives that type.
            if (exc instanceof JobExecutionException)
                throw (JobExecutionException)exc;
            throw new JobExecutionException(exc);
        }
    }

    private void jobExecutionFinished(JobExecutionContext context) {
        context.getJobDetail().getJobDataMap().put(KEY_EXECUTED, true);
    }

    protected void jobNotExecuted(JobExecutionContext context) {
        context.getJobDetail().getJobDataMap().put(KEY_EXECUTED, false);
    }

    /**
     * Overwrites both values on each call; e.g. updateProgress(ctx, 30, 120) stores 30 and 120,
     * and turning them into a ratio is left to whoever reads the map.
     */
    protected void updateProgress(JobExecutionContext context, int progress, int maxProgress) {
        JobDataMap data = context.getJobDetail().getJobDataMap();
        data.put(KEY_PROGRESS, progress);
        data.put(KEY_MAX_PROGRESS, maxProgress);
    }

    /**
     * Decision order: a true manual-trigger flag wins; otherwise a job with no KEY_ENABLED entry
     * runs; otherwise the named configuration entry decides. A BOOLEAN value is returned as is, an
     * INTEGER enables the job only above zero (0 gives false, 3 gives true), and a null value or
     * any other type disables it.
     */
    private boolean isEnabled(JobExecutionContext context) throws DatasetException {

        JobDataMap data = context.getJobDetail().getJobDataMap();

        // Both containsKey and the value are checked on the merged map, so a flag set on the
        // trigger counts as well as one on the job detail.
        if (context.getMergedJobDataMap().containsKey(KEY_MANUAL_TRIGGER) && context.getMergedJobDataMap().getBoolean(KEY_MANUAL_TRIGGER)) {
            // always enable jobs triggered manually
            return true;
        } else if (data.containsKey(KEY_ENABLED)) {

            ConfigurationDataset configurationDataset = getConfigurationDataset(context);
            TransactionSupplier transactionSupplier = getTransactionSupplier(context);
            String enabledKey = data.getString(KEY_ENABLED);
            Transaction<?> transaction = transactionSupplier.newTransaction();
            try {
                Configuration configuration = configurationDataset.getConfiguration(enabledKey, transaction);
                // Committed right after the read and before the value is interpreted, since the
                // transaction serves only the lookup.
                transaction.commit();

                if (configuration.getValue() == null)
                    return false;
                else {
                    if (configuration.getType().equals(BasicType.BOOLEAN)) {
                        return (Boolean)configuration.getParsedValue();

                    } else if (configuration.getType().equals(BasicType.INTEGER)) {
                        return (Integer)configuration.getParsedValue() > 0;

                    } else
                        return false;
                }

            } catch (Exception exc) {
                // Any failure in the lookup or in casting the parsed value rolls back and surfaces
                // as DatasetException, which execute turns into JobExecutionException.
                transaction.rollback();
                throw new DatasetException(exc);
            }

        } else {
            // job is always enabled if no enabled key was found
            return true;
        }
    }

    /**
     * Subclass work; it runs only after isEnabled allowed the run, and execute writes the
     * statistics around it whether it returns or throws.
     */
    protected abstract void executeInternal(JobExecutionContext context) throws JobExecutionException;

    /**
     * Only sets the interrupt flag of the running thread; executeInternal stops early only where
     * it checks that flag, and execute then skips the statistics.
     */
    public void interrupt() {
        if (currentThread != null) {
            currentThread.interrupt();
        }
    }

    /**
     * Key is the job identifier followed by "ExecutionCount"; JobStatistic.getExecutionCount
     * builds the same string from its name, so both must use the same identifier.
     */
    private String getExecutionCountKey(JobExecutionContext context) {
        return String.format("%sExecutionCount", getJobIdentifier(context));
    }

    private String getExecutionTimeKey(JobExecutionContext context) {
        return String.format("%sExecutionTime", getJobIdentifier(context));
    }

    protected UpdateStatusDataset getUpdateStatusDataset(JobExecutionContext context) {
        return (UpdateStatusDataset)context.getJobDetail().getJobDataMap().get(KEY_UPDATE_STATUS_DATASET);
    }

    protected LabelInfoHistoryDataset getLabelInfoHistoryDataset(JobExecutionContext context) {
        return (LabelInfoHistoryDataset)context.getJobDetail().getJobDataMap().get(KEY_LABEL_INFO_HISTORY_DATASET);
    }

    protected LabelPageContentDataset getLabelPageContentDataset(JobExecutionContext context) {
        return (LabelPageContentDataset)context.getJobDetail().getJobDataMap().get(KEY_LABEL_PAGE_CONTENT_DATASET);
    }

    protected LabelActivePageDataset getLabelActivePageDataset(JobExecutionContext context) {
        return (LabelActivePageDataset)context.getJobDetail().getJobDataMap().get(KEY_LABEL_ACTIVE_PAGE_DATASET);
    }

    protected Level1Implementation getLevel1(JobExecutionContext context) {
        return (Level1Implementation)context.getJobDetail().getJobDataMap().get(KEY_LEVEL1_IMPLEMENTATION_DATASET);
    }

    protected BatteryReplacementRecordDataset getBatteryReplacementDataset(JobExecutionContext context) {
        return (BatteryReplacementRecordDataset)context.getJobDetail().getJobDataMap().get(KEY_BATTERY_REPLACEMENT_DATASET);
    }

    protected LabelEventDataset getLabelEventDataset(JobExecutionContext context) {
        return (LabelEventDataset)context.getJobDetail().getJobDataMap().get(KEY_LABEL_EVENT_DATASET);
    }

    protected LabelDetailDataset getLabelDetailDataset(JobExecutionContext context) {
        return (LabelDetailDataset)context.getJobDetail().getJobDataMap().get(KEY_LABEL_DETAIL_DATASET);
    }

    /**
     * Goes through the entry under KEY_LEVEL1_IMPLEMENTATION_DATASET, so that entry must be
     * present whenever KEY_ENABLED is set, because isEnabled needs a transaction.
     */
    protected TransactionSupplier getTransactionSupplier(JobExecutionContext context) {
        return getLevel1(context).getTransactionSupplier();
    }

    protected DatabaseMaintenanceStrategy getCleanupStrategy(JobExecutionContext context) {
        return (DatabaseMaintenanceStrategy)context.getJobDetail().getJobDataMap().get(KEY_CLEANUP_STRATEGY);
    }

    protected SessionFactory getSessionFactory(JobExecutionContext context) {
        return (SessionFactory)context.getJobDetail().getJobDataMap().get(KEY_SESSION_FACTORY);
    }

    protected PersistLabelInfoCache getLabelInfoCache(JobExecutionContext context) {
        return (PersistLabelInfoCache)context.getJobDetail().getJobDataMap().get(KEY_PERSIST_LABEL_INFO_CACHE);
    }

    protected LabelInfoDataset getLabelInfoDataset(JobExecutionContext context) {
        return (LabelInfoDataset)context.getJobDetail().getJobDataMap().get(KEY_LABEL_INFO_DATASET);
    }

    protected BatteryClassificationCache getBatteryClassificationCache(JobExecutionContext context) {
        return (BatteryClassificationCache)context.getJobDetail().getJobDataMap().get(KEY_BATTERY_CLASSIFICATION_CACHE);
    }

    protected ConfigurationDataset getConfigurationDataset(JobExecutionContext context) {
        return (ConfigurationDataset)context.getJobDetail().getJobDataMap().get(KEY_CONFIGURATION_DATASET);
    }

}
