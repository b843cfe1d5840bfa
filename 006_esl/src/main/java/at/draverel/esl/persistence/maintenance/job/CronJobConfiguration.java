package at.draverel.esl.persistence.maintenance.job;

import java.util.Collection;

/**
 * Interface to specify methods needed to use jobs in this API.
 */
public interface CronJobConfiguration extends JobConfiguration {

    /**
     * This method should return the schedule (as specified for {@link org.quartz.CronTrigger}s) for this job.
     *
     * @return the schedule of this job
     */
    String getSchedule();

    /**
     * Lines of the trigger's schedule summary, or null when no trigger can be built.
     */
    Collection<String> getCronExpressionSummary();
}
