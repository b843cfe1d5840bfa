/*
 * Shows the scheduler's next job and currently running job as text fields. reload reads job
 * statistics from level1 and, in one pass, picks the running job and the job with the earliest
 * next fire time. It then adds a group of fields for each job it found. When neither exists the
 * widget stays empty. A DatasetException is logged as a warning, with the stack trace only at
 * debug level.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.maintenance.job.JobStatistic;
import at.draverel.esl.persistence.maintenance.job.JobStatistics;
import at.draverel.toolkit.log.ESLLogger;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ServiceSchedulingWidget extends TextBasedWidget {

    static ESLLogger logger = ESLLogger.getLogger(ServiceSchedulingWidget.class);

    private static final String WIDGET_ID = "service-scheduling";
    private static final String WIDGET_TITLE = "Service Scheduling";
    /**
     * Joda's medium date-time style, which is locale dependent, used for both the next and the
     * previous fire time.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.mediumDateTime();

    private final Level1Implementation level1;

    public ServiceSchedulingWidget(Level1Implementation level1) {
        super(WIDGET_ID);
        this.level1 = level1;
    }

    @Override
    public void reload() {
        clearFields();
        try {
            JobStatistics jobStatistics = level1.getJobStatistics();
            JobStatistic currentStatistic = null;
            JobStatistic nextStatistic = null;
            DateTime next = null;
            // If several jobs report running, the last one in the list is kept.
            for(JobStatistic jobStatistic : jobStatistics.getStatistics()){
                if(jobStatistic.isRunning()){
                    currentStatistic = jobStatistic;
                }
                // Jobs with no next fire time are skipped. Because isBefore is strict, the first
                // job seen keeps the slot when two jobs share the earliest time.
                if(jobStatistic.getNextFireTime() != null && (next == null || jobStatistic.getNextFireTime().isBefore(next))){
                    next = jobStatistic.getNextFireTime();
                    nextStatistic = jobStatistic;
                }
            }
            if(nextStatistic != null){
                addField("Next job", nextStatistic.getName());
                addField("Starting at", FORMATTER.print(nextStatistic.getNextFireTime()));
                addField("Execution count", String.format("%d", nextStatistic.getExecutionCount()));
                // The last duration is shown only once a positive execution time has been
                // recorded.
                if(nextStatistic.getExecutionMillis() > 0){
                    addField("Last duration", String.format("%d ms", nextStatistic.getExecutionMillis()));
                }
            }
            if(currentStatistic != null){
                addField("Current job", currentStatistic.getName());
                // The running job's start is taken from its previous fire time.
                addField("Started at", FORMATTER.print(currentStatistic.getPreviousFireTime()));
                addField("Duration", String.format("%d ms (last: %d ms)", currentStatistic.getCurrentExecutionMillis(), currentStatistic.getExecutionMillis()));
            }
        } catch (DatasetException exc){
            logger.warn("Could not load scheduling information: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    @Override
    public String getWidgetTitle() {
        return WIDGET_TITLE;
    }
}
