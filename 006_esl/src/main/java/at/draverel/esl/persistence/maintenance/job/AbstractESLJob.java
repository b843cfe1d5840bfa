/*
 * Gives jobs a default identifier: the simple name of the concrete job class, whatever the
 * execution context.
 */
package at.draverel.esl.persistence.maintenance.job;

import org.quartz.JobExecutionContext;

public abstract class AbstractESLJob extends ESLJob {

    @Override
    public String getJobIdentifier(JobExecutionContext context) {
        return getClass().getSimpleName();
    }
}
