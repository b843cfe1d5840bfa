/*
 * Read-only snapshot of one scheduled job for display and logging: its configured enabled state,
 * its chosen trigger, its job detail and, while it runs, its execution context. Timing values come
 * from the trigger and from the keys ESLJob writes into the job data map, so the name passed in
 * must equal the job identifier, or the execution count and time are not found.
 */
package at.draverel.esl.persistence.maintenance.job;

import org.joda.time.DateTime;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Trigger;

public class JobStatistic {

    private final boolean enabled;
    private final Trigger trigger;
    /**
     * Non-null only while the job is running; isRunning and getCurrentExecutionMillis rely on
     * that.
     */
    private final JobExecutionContext jobContext;
    private final String name;
    private JobDetail jobDetail;

    public JobStatistic(boolean enabled, String name, JobDetail jobDetail, Trigger trigger, JobExecutionContext jobContext) {
        this.enabled = enabled;
        this.name = name;
        this.jobDetail = jobDetail;
        this.trigger = trigger;
        this.jobContext = jobContext;
    }

    public DateTime getNextFireTime() {
        // Returns null when the job has no trigger or its trigger fires no more.
        return trigger != null && trigger.getNextFireTime() != null ? new DateTime(trigger.getNextFireTime()) : null;
    }

    /**
     * Start time of the last uninterrupted enabled run as stored by ESLJob, or null before any
     * such run.
     */
    public DateTime getPreviousFireTime() {
        if (jobDetail.getJobDataMap().containsKey(ESLJob.KEY_PREVIOUS_EXECUTION)) {
            Object previousExecutionObj = jobDetail.getJobDataMap().get(ESLJob.KEY_PREVIOUS_EXECUTION);
            if (previousExecutionObj != null)
                return (DateTime)previousExecutionObj;
        }
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Prefers the running context's merged map, where trigger data overrides job data; without a
     * running context only the trigger's own data map is checked, and a missing trigger gives
     * false.
     */
    public boolean isManuallyTriggered() {
        if (jobContext != null)
            return jobContext.getMergedJobDataMap().containsKey(ESLJob.KEY_MANUAL_TRIGGER) && jobContext.getMergedJobDataMap().getBoolean(ESLJob.KEY_MANUAL_TRIGGER);
        else
            return trigger != null && trigger.getJobDataMap().containsKey(ESLJob.KEY_MANUAL_TRIGGER) && trigger.getJobDataMap().getBoolean(ESLJob.KEY_MANUAL_TRIGGER);
    }

    public String getName() {
        return name;
    }

    /**
     * Stays 0 until a run completes uninterrupted, because ESLJob writes the key only then.
     */
    public int getExecutionCount() {
        String key = String.format("%sExecutionCount", name);
        return jobDetail.getJobDataMap().containsKey(key) ? jobDetail.getJobDataMap().getInt(key) : 0;
    }

    /**
     * Duration of the last recorded run, not a running total.
     */
    public long getExecutionMillis() {
        String key = String.format("%sExecutionTime", name);
        return jobDetail.getJobDataMap().containsKey(key) ? jobDetail.getJobDataMap().getLongValue(key) : 0;
    }

    public String getCronDescription() {
        return trigger != null && trigger instanceof CronTrigger ? ((CronTrigger)trigger).getExpressionSummary() : "";
    }

    public boolean isRunning() {
        return jobContext != null;
    }

    /**
     * Time since this firing began, e.g. fired at 10000 ms and now at 13500 ms gives 3500; 0 when
     * the job is not running.
     */
    public long getCurrentExecutionMillis() {
        if (isRunning())
            return System.currentTimeMillis() - jobContext.getFireTime().getTime();
        return 0;
    }

    public JobDataMap getJobDataMap() {
        return jobDetail.getJobDataMap();
    }

    @Override
    public String toString() {
        return String.format("%s: executionCount=%d, lastExecutionMillis:%d ms, manuallyTriggered=%b", getName(), getExecutionCount(), getExecutionMillis(), isManuallyTriggered());
    }
}
