/*
 * Quartz job that can be interrupted and names itself from its execution context; ESLJob uses that
 * name to build its statistics keys.
 */
package at.draverel.esl.persistence.maintenance.job;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;

public interface IdentifiableInterruptableJob extends InterruptableJob {

    String getJobIdentifier(JobExecutionContext context);

}
