/*
 * Builds a JobStatistic for each configured job by asking the Quartz scheduler for its detail, its
 * soonest-firing trigger and any context currently executing it, then orders the list by next fire
 * time. Any SchedulerException becomes an InitializationException, so callers must handle that
 * type.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.server.ServiceScheduler;
import at.draverel.toolkit.InitializationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

public class JobStatistics {

    private final List<JobStatistic> statistics = new ArrayList<>();

    public JobStatistics(ServiceScheduler serviceScheduler, Scheduler scheduler, Map<String, JobConfiguration> jobs) throws InitializationException {
        try {
            for (Map.Entry<String, JobConfiguration> entry : jobs.entrySet()) {
                String jobIdentifier = entry.getValue().getJobIdentifier();
                JobKey jobKey = entry.getValue().getJobKey();
                JobDetail jobDetail = scheduler.getJobDetail(jobKey);
                JobExecutionContext executionContext = null;
                boolean enabled = entry.getValue().isEnabled();

                Date earliestStart = null;
                Trigger trigger = null;
                // Keeps the trigger with the earliest next fire time; a trigger with a null next
                // fire time is taken only while nothing is chosen yet or the chosen one also has
                // none. E.g. triggers firing at 09:00 and 08:00 yield the 08:00 one.
                for (Trigger triggerForJob : scheduler.getTriggersOfJob(jobKey)) {
                    if (earliestStart == null || (triggerForJob.getNextFireTime() != null && triggerForJob.getNextFireTime().getTime() < earliestStart.getTime())) {
                        earliestStart = triggerForJob.getNextFireTime();
                        trigger = triggerForJob;
                    }
                }

                // Matches running jobs by job name only, ignoring the group; the first match is
                // used.
                for (JobExecutionContext context : scheduler.getCurrentlyExecutingJobs()) {
                    if (context.getJobDetail().getKey().getName().equals(jobKey.getName())) {
                        executionContext = context;
                        break;
                    }
                }

                statistics.add(new JobStatistic(enabled, jobIdentifier, jobDetail, trigger, executionContext));

                // Entries whose next fire time is null compare as equal to every other entry.
                Collections.sort(statistics, new Comparator<JobStatistic>() {
                    public int compare(JobStatistic o1, JobStatistic o2) {
                        if (o1 != null && o2 != null) {
                            if (o1.getNextFireTime() != null && o2.getNextFireTime() != null) {
                                return o1.getNextFireTime().compareTo(o2.getNextFireTime());
                            }
                        }
                        return 0;
                    }
                });
            }

        } catch (SchedulerException exc) {
            throw new InitializationException(exc);
        }
    }

    /**
     * The returned view cannot be used to modify the list.
     */
    public List<JobStatistic> getStatistics() {
        return Collections.unmodifiableList(statistics);
    }

}
