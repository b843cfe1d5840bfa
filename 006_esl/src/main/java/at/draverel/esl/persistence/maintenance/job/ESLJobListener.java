/*
 * Quartz job listener that logs the start and the outcome of job runs, using the scheduler's
 * JobStatistic for the job to decide whether a run is worth logging. A run is logged only when the
 * job's configuration reports it enabled or the run came from a SimpleTrigger; if the statistic
 * cannot be loaded, a warning is logged and the event is otherwise ignored.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.server.ServiceScheduler;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.SimpleTrigger;

public class ESLJobListener implements JobListener {

    static ESLLogger logger = ESLLogger.getLogger(ESLJobListener.class);

    /**
     * Quartz identifies registered listeners by the name returned from getName.
     */
    private static final String LISTENER_NAME = "ESLJobListener";
    private final ServiceScheduler scheduler;

    public ESLJobListener(ServiceScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public String getName() {
        return LISTENER_NAME;
    }

    public void jobExecutionVetoed(JobExecutionContext context) {
    }

    public void jobToBeExecuted(JobExecutionContext context) {
        String jobName = context.getJobDetail().getKey().getName();

        JobStatistic jobStatistic = getStatistic(jobName, context);
        // Keeps firings of jobs whose configuration reports them disabled out of the log, unless
        // the firing came from a SimpleTrigger.
        if (jobStatistic != null && (jobStatistic.isEnabled() || context.getTrigger() instanceof SimpleTrigger)) {
            logger.info("Starting job %s", jobStatistic.toString());
        }
    }

    public void jobWasExecuted(JobExecutionContext context, JobExecutionException exception) {
        String jobName = context.getJobDetail().getKey().getName();

        JobStatistic jobStatistic = getStatistic(jobName, context);
        if (jobStatistic != null && (jobStatistic.isEnabled() || context.getTrigger() instanceof SimpleTrigger)) {
            if (exception == null) {
                logger.info("Job execution successfully finished: %s", jobName);
            } else {
                logger.warn("Error during execution of job %s: %s", jobName, exception.getMessage());
                // The full stack trace appears only at debug level; the warning carries just the
                // message.
                logger.logExceptionIfDebugEnabled(exception);
            }
        }
    }

    /**
     * Returns null instead of throwing, so a failed lookup never breaks job execution; both
     * callbacks treat null as "do not log".
     */
    private JobStatistic getStatistic(String jobName, JobExecutionContext context) {
        try {
            return scheduler.getJobStatistic(jobName, context);

        } catch (InitializationException exc) {
            logger.warn("Could not load job statistics for job %s: %s", jobName, exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
            return null;
        }
    }
}
