/*
 * Builds Quartz cron triggers for a scheduled job from its configured schedule string, and falls
 * back to a default schedule when the configured one cannot be turned into a trigger.
 * createTrigger passes getSchedule to createTriggerWithSchedule, which wraps any builder or
 * cron-parsing error in DatasetException. The catch then retries with getDefaultSchedule, or
 * returns null when there is no default. getCronExpressionSummary reuses createTrigger and splits
 * the trigger's multi-line summary into trimmed, non-empty lines.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.Collection;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.TriggerBuilder;

public abstract class AbstractCronJobConfiguration extends BaseJobConfiguration {

    static ESLLogger logger = ESLLogger.getLogger(AbstractCronJobConfiguration.class);

    public AbstractCronJobConfiguration(Class<? extends ESLJob> jobClass) {
        super(jobClass);
    }

    public AbstractCronJobConfiguration(Class<? extends ESLJob> jobClass, String jobIdentifier) {
        super(jobClass, jobIdentifier);
    }

    @Override
    public CronTrigger createTrigger() throws DatasetException {
        try {
            return createTriggerWithSchedule(getSchedule());
        }
        catch (DatasetException exc) {
            String defaultSchedule = getDefaultSchedule();
            // The message says whether a default schedule will be tried. If the default schedule
            // also fails, its DatasetException propagates to the caller.
            logger.warn("Could not create trigger for job%s %s: %s", (defaultSchedule != null ? " (using default schedule)" : ""), getJobIdentifier(), exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
            return (defaultSchedule != null ? createTriggerWithSchedule(defaultSchedule) : null);
        }
    }

    public abstract String getDefaultSchedule();

    @Override
    public CronTrigger createTriggerWithSchedule(String scheduleValue) throws DatasetException {
        try {
            // Any exception here, such as an invalid cron expression, becomes a DatasetException,
            // which lets createTrigger fall back to the default. The trigger uses Quartz's
            // ignore-misfire policy.
            CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity(getTriggerName()).startNow().withSchedule(CronScheduleBuilder.cronSchedule(scheduleValue).withMisfireHandlingInstructionIgnoreMisfires()).build();
            return trigger;
        }
        catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }

    @Override
    public String getTriggerName() {
        // For a job identifier "DatabaseCleanupJob", this gives "DatabaseCleanupJobTrigger".
        return String.format("%sTrigger", getJobIdentifier());
    }

    @Override
    public Collection<String> getCronExpressionSummary() {
        try {
            CronTrigger trigger = createTrigger();

            if(trigger == null) {
                return null;
            }

            String expressionSummary = trigger.getExpressionSummary();
            // Splits on newlines and drops blank lines, so the result holds one summary line per
            // element.
            return Lists.newArrayList(Splitter.on("\n").trimResults().omitEmptyStrings().split(expressionSummary));
        }
        catch (DatasetException exc) {
            return null;
        }
    }
}
