/*
 * Runs an in-memory Quartz scheduler with a single worker thread that executes registered
 * maintenance jobs, reschedules them when their configuration changes, and lets callers trigger,
 * interrupt and inspect them. Every job's data map is seeded with the shared datasets and services
 * passed to the constructor, so jobs read their dependencies from that map. Configurations that
 * scheduled successfully are kept in a map keyed by job identifier, and the configuration-change
 * callbacks search it for cron-based jobs by schedule key or enable key. One log appender is
 * attached to the listener, the base job class and each registered job class, so their log events
 * can be read back later.
 */
package at.draverel.esl.server;

import at.draverel.esl.battery.BatteryClassificationCache;
import at.draverel.esl.configuration.ConfigurationChangedListener;
import at.draverel.esl.configuration.CustomConfigurationChangedListener;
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
import at.draverel.esl.persistence.dataset.UpdateStatusDataset;
import at.draverel.esl.persistence.maintenance.DatabaseMaintenanceStrategy;
import at.draverel.esl.persistence.maintenance.job.CronBasedJobConfiguration;
import at.draverel.esl.persistence.maintenance.job.ESLJob;
import at.draverel.esl.persistence.maintenance.job.ESLJobListener;
import at.draverel.esl.persistence.maintenance.job.JobConfiguration;
import at.draverel.esl.persistence.maintenance.job.JobLoggingAppender;
import at.draverel.esl.persistence.maintenance.job.JobStatistic;
import at.draverel.esl.persistence.maintenance.job.JobStatistics;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.hibernate.SessionFactory;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.UnableToInterruptJobException;
import org.quartz.impl.StdSchedulerFactory;

public class ServiceScheduler implements Shutdownable, ConfigurationChangedListener, CustomConfigurationChangedListener {

    static ESLLogger logger = ESLLogger.getLogger(ServiceScheduler.class);

    private final Scheduler scheduler;
    /**
     * Keyed by JobConfiguration.getJobIdentifier(), which is also the Quartz job name; an entry is
     * added only after scheduling succeeded.
     */
    private final Map<String, JobConfiguration> registeredJobs;
    /**
     * Shared dependencies that scheduleJob copies into every job's data map under these fixed key
     * names.
     */
    private final Map<String, Object> jobData;
    /**
     * Collects log events from the job listener, ESLJob and every registered job class for
     * getLoggingEvents.
     */
    private final JobLoggingAppender loggingAppender;

    /**
     * Fills the shared job data first, then builds and starts the scheduler, so registerJob can be
     * called as soon as construction returns; any SchedulerException surfaces as
     * InitializationException.
     */
    public ServiceScheduler(UpdateStatusDataset updateStatusDataset,
                            ConfigurationDataset configurationDataset,
                            LabelInfoHistoryDataset labelInfoHistoryDataset,
                            LabelPageContentDataset labelPageContentDataset,
                            LabelActivePageDataset labelActivePageDataset,
                            BatteryReplacementRecordDataset batteryReplacementDataset,
                            LabelDetailDataset labelDetailDataset,
                            LabelEventDataset labelEventDataset,
                            DatabaseMaintenanceStrategy cleanupStrategy,
                            SessionFactory sessionFactory,
                            Level1Implementation level1,
                            PersistLabelInfoCache persistLabelInfoCache,
                            LabelInfoDataset labelInfoDataset,
                            BatteryClassificationCache batteryClassificationCache) throws InitializationException {

        this.registeredJobs = new HashMap<>();
        this.jobData = new HashMap<>();
        this.jobData.put("updateStatusDataset", updateStatusDataset);
        this.jobData.put("labelInfoHistoryDataset", labelInfoHistoryDataset);
        this.jobData.put("labelActivePageDataset", labelActivePageDataset);
        this.jobData.put("labelPageContentDataset", labelPageContentDataset);
        this.jobData.put("level1", level1);
        this.jobData.put("batteryReplacementRecordDataset", batteryReplacementDataset);
        this.jobData.put("labelDetailDataset", labelDetailDataset);
        this.jobData.put("labelEventDataset", labelEventDataset);
        this.jobData.put("cleanupStrategy", cleanupStrategy);
        this.jobData.put("sessionFactory", sessionFactory);
        this.jobData.put("persistLabelInfoCache", persistLabelInfoCache);
        this.jobData.put("labelInfoDataset", labelInfoDataset);
        this.jobData.put("batteryClassificationCache", batteryClassificationCache);
        this.jobData.put("configurationDataset", configurationDataset);

        try {
            SchedulerFactory schedulerFactory = new StdSchedulerFactory(initProperties());
            scheduler = schedulerFactory.getScheduler();
            // The listener receives this instance, giving it access to configurations and
            // statistics while jobs run.
            scheduler.getListenerManager().addJobListener(new ESLJobListener(this));
            this.loggingAppender = new JobLoggingAppender();
            this.loggingAppender.setName(this.loggingAppender.getClass().getSimpleName());
            Logger.getLogger(ESLJobListener.class).addAppender(this.loggingAppender);
            Logger.getLogger(ESLJob.class).addAppender(this.loggingAppender);
            // Started last, after the listener and appender are attached, so even the first firing
            // is observed and logged.
            scheduler.start();
        } catch (SchedulerException exc) {
            throw new InitializationException(exc);
        }
    }

    /**
     * One thread means at most one job runs at a time and others wait; RAMJobStore keeps jobs only
     * in memory, so registrations are not kept across restarts; skipUpdateCheck turns off Quartz's
     * online version check.
     */
    private Properties initProperties() {
        Properties properties = new Properties();
        properties.put("org.quartz.scheduler.instanceName", "ServiceScheduler");
        properties.put("org.quartz.threadPool.threadCount", "1");
        properties.put("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        properties.put("org.quartz.scheduler.skipUpdateCheck", "true");
        return properties;
    }

    /**
     * Registers with no extra job data beyond the shared map and defaults.
     */
    public void registerJob(JobConfiguration jobConfiguration, Transaction<?> transaction) {
        registerJob(jobConfiguration, new HashMap<String, Object>(), transaction);
    }

    /**
     * Failures are logged, not thrown; a job that fails to schedule is not added to
     * registeredJobs, so later configuration changes ignore it. A second registration with an
     * existing identifier is rejected by Quartz and only logged, leaving the first in place.
     */
    public void registerJob(JobConfiguration jobConfiguration, Map<String, Object> additionalJobData, Transaction<?> transaction) {
        try {
            scheduleJob(jobConfiguration, additionalJobData, transaction);
            Logger.getLogger(jobConfiguration.getJobClass()).addAppender(this.loggingAppender);
            registeredJobs.put(jobConfiguration.getJobIdentifier(), jobConfiguration);
        } catch (Exception exc) {
            logger.warn("Could not initialize schedule for %s: %s",
                    jobConfiguration.getJobClass().getSimpleName(),
                    exc.getMessage()
            );
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    /**
     * Forgets the configuration first, then removes the Quartz job; deletion errors are only
     * logged.
     */
    public void unregisterJob(String jobIdentifier) {
        registeredJobs.remove(jobIdentifier);
        deleteJob(jobIdentifier);
    }

    @Override
    public void configurationChanged(String key, String value, Transaction<?> transaction) throws Exception {
        String jobIdentifier = findJobByScheduleKey(key);
        if (jobIdentifier != null) {
            try {
                updateJob(value, jobIdentifier, transaction);
            } catch (Exception exc) {
                logger.warn("Could not update schedule for %s: %s", jobIdentifier, exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
            }
        }

        updateJobEnabledState(key, value);
    }

    /**
     * Applies the value to every cron-based job whose enable key equals configKey, so several jobs
     * may share one switch.
     */
    private void updateJobEnabledState(String configKey, String value) {
        for (JobConfiguration jobConfiguration : registeredJobs.values()) {
            if (jobConfiguration instanceof CronBasedJobConfiguration) {
                CronBasedJobConfiguration cronBasedJobConfiguration = (CronBasedJobConfiguration) jobConfiguration;
                if (cronBasedJobConfiguration.getConfigKeyEnabled().equals(configKey)) {
                    cronBasedJobConfiguration.updateEnabledState(value);
                }
            }
        }
    }

    @Override
    public void customConfigurationChanged(String key, String value, Transaction<?> transaction) throws Exception {
        //custom settings are handled the same way as regular configuration changes
        configurationChanged(key, value, transaction);
    }


    /**
     * Returns the first match only; HashMap order is unspecified, so with a shared schedule key
     * just one of the jobs would be found.
     */
    private String findJobByScheduleKey(String configKey) {
        for (Map.Entry<String, JobConfiguration> entry : registeredJobs.entrySet()) {
            if (entry.getValue() instanceof CronBasedJobConfiguration) {
                CronBasedJobConfiguration cronBasedJobConfiguration = (CronBasedJobConfiguration) entry.getValue();
                if (cronBasedJobConfiguration.getConfigKeySchedule().equals(configKey)) {
                    return entry.getKey();
                }
            }
        }

        return null;
    }

    /**
     * A snapshot copy, so registrations made later do not change the returned statistics.
     */
    public JobStatistics getJobStatistics() throws InitializationException {
        Map<String, JobConfiguration> jobs = Collections.unmodifiableMap(new HashMap<>(registeredJobs));
        return new JobStatistics(this, scheduler, jobs);
    }

    /**
     * jobClassName is compared with the job identifier and must name a registered job. The flag is
     * passed in the trigger's data so the running job can tell a manual run from a scheduled one;
     * the job fires once immediately.
     */
    public void triggerJob(String jobClassName) throws SchedulerException {
        JobConfiguration jobConfiguration = getJobConfiguration(jobClassName);
        JobKey jobKey = jobConfiguration.getJobKey();
        JobDetail jobDetail = this.scheduler.getJobDetail(jobKey);
        JobDataMap jobDataMap = jobDetail.getJobDataMap();
        jobDataMap.put("manualTrigger", true);
        this.scheduler.triggerJob(jobKey, jobDataMap);
    }

    private void deleteJob(String jobIdentifier) {
        try {
            // Uses the default group, matching withIdentity(name) in scheduleJob.
            scheduler.deleteJob(new JobKey(jobIdentifier));
        } catch (SchedulerException exc) {
            logger.warn("Could not delete job %s: %s", jobIdentifier, exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    /**
     * Returns Quartz's result, true only if a running instance was interrupted; the job class must
     * support interruption or Quartz throws UnableToInterruptJobException.
     */
    public boolean cancelJobExecution(String jobClassName) throws UnableToInterruptJobException {
        JobConfiguration jobConfiguration = getJobConfiguration(jobClassName);
        return this.scheduler.interrupt(jobConfiguration.getJobKey());
    }

    /**
     * Order of the putAll calls matters: shared data first, then defaults, then caller data that
     * may override both, and the cron "enabled" entry last so nothing overrides it.
     */
    private void scheduleJob(JobConfiguration jobConfiguration, Map<String, Object> additionalJobData, Transaction<?> transaction) throws Exception {
        Map<String, Object> additionalCronJobData = new HashMap<>();

        if (jobConfiguration instanceof CronBasedJobConfiguration) {
            CronBasedJobConfiguration cronBasedJobConfiguration = (CronBasedJobConfiguration) jobConfiguration;
            // Refreshes the cached enabled state from the current stored setting before the job is
            // scheduled.
            cronBasedJobConfiguration.updateEnabledState(cronBasedJobConfiguration.getEnabledConfiguration().getValue());
            // Stores the name of the enable key, not its value, so the job can look the setting up
            // itself.
            additionalCronJobData.put("enabled", cronBasedJobConfiguration.getConfigKeyEnabled());
        }

        JobDetail job = JobBuilder.newJob(jobConfiguration.getJobClass())
                .withIdentity(jobConfiguration.getJobIdentifier())
                .build();

        job.getJobDataMap().putAll(jobData);

        // Counters are named after the class; for a job class CleanupJob this gives
        // "CleanupJobExecutionCount" = 0 and "CleanupJobExecutionTime" = 0L.
        job.getJobDataMap().put(String.format("%sExecutionCount", jobConfiguration.getJobClass().getSimpleName()), 0);
        job.getJobDataMap().put(String.format("%sExecutionTime", jobConfiguration.getJobClass().getSimpleName()), 0L);
        job.getJobDataMap().put("manualTrigger", false);
        job.getJobDataMap().put("previousExecution", null);

        job.getJobDataMap().putAll(additionalJobData);  //Override default if provided
        job.getJobDataMap().putAll(additionalCronJobData);

        // The trigger comes from the configuration, so its name must match getTriggerName() for
        // updateJob to find it.
        Trigger trigger = jobConfiguration.createTrigger();

        this.scheduler.scheduleJob(job, trigger);
    }

    private void updateJob(String newConfigValue, String jobIdentifier, Transaction<?> transaction) throws DatasetException, SchedulerException {
        JobConfiguration jobConfiguration = registeredJobs.get(jobIdentifier);
        // Only called with an identifier found by findJobByScheduleKey, so the lookup is non-null;
        // the old trigger is replaced by one built from the new value.
        this.scheduler.rescheduleJob(new TriggerKey(jobConfiguration.getTriggerName()), jobConfiguration.createTriggerWithSchedule(newConfigValue));
    }

    @Override
    public void shutdown() {
        try {
            // Quartz's plain shutdown does not wait for running jobs to finish.
            scheduler.shutdown();
        } catch (SchedulerException exc) {
            logger.warn("Could not shutdown maintenance scheduler: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    public boolean isJobEnabled(String jobIdentifier, Transaction<?> transaction) throws DatasetException, SerializeException  {
        // Reads the enabled state cached in the configuration; the identifier must be registered.
        return registeredJobs.get(jobIdentifier).isEnabled();
    }

    /**
     * Matches the name against registered identifiers; returns null when none matches.
     */
    public JobConfiguration getJobConfiguration(String jobClassName) {
        for (String jobIdentifier : this.registeredJobs.keySet()) {
            if (jobIdentifier.equals(jobClassName)) {
                return this.registeredJobs.get(jobIdentifier);
            }
        }

        return null;
    }

    public JobStatistic getJobStatistic(String jobName, JobExecutionContext context) throws InitializationException {
         JobConfiguration jobConfiguration = getJobConfiguration(jobName);
        if (jobConfiguration != null) {
            // Built from the live execution context, so it reflects the current run rather than
            // stored job details.
            return new JobStatistic(jobConfiguration.isEnabled(), jobName, context.getJobDetail(), context.getTrigger(), context);
        }

        return null;
    }

    public JobStatistic getJobStatistic(String jobName) throws InitializationException {
        // Builds statistics for all jobs, then searches them by name; null if none matches.
        JobStatistics jobStatistics = getJobStatistics();
        for (JobStatistic statistic : jobStatistics.getStatistics()) {
            if (statistic.getName().equals(jobName)) {
                return statistic;
            }
        }

        return null;
    }

    public List<LoggingEvent> getLoggingEvents() {
        return this.loggingAppender.getLoggingEvents();
    }

}
