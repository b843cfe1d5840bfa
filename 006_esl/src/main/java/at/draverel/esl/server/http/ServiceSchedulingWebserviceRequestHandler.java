package at.draverel.esl.server.http;

import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.maintenance.job.CronBasedJobConfiguration;
import at.draverel.esl.persistence.maintenance.job.CronJobConfiguration;
import at.draverel.esl.persistence.maintenance.job.JobConfiguration;
import at.draverel.esl.persistence.maintenance.job.JobStatistic;
import at.draverel.esl.persistence.maintenance.job.JobStatistics;
import at.draverel.esl.persistence.maintenance.job.TimeBasedJobConfiguration;
import at.draverel.esl.server.ServiceScheduler;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Restrict;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.xml.XMLToolkit;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.spi.LoggingEvent;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.quartz.JobDataMap;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Route(route = "/service/scheduler")
public class ServiceSchedulingWebserviceRequestHandler implements WebserviceRequestHandler {

    /**
     * Pattern is day.month.year, then 24-hour time to the second. It is used for the server time
     * and job fire times; the detailed variant adds milliseconds so logging events within one
     * second can still be ordered.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
    private static final DateTimeFormatter DETAILED_FORMATTER = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss.SSS");
    private final XMLToolkit xmlToolkit;
    private final ServiceScheduler serviceScheduler;


    /**
     * The handler owns one XMLToolkit and creates every response document with it.
     */
    public ServiceSchedulingWebserviceRequestHandler(Level1Implementation level1, ServiceScheduler serviceScheduler) throws InitializationException {
        this.serviceScheduler = serviceScheduler;
        this.xmlToolkit = new XMLToolkit();
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "scheduling.xml")
    public void getScheduling(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // build the response from the job statistics and the logging events
        JobStatistics jobStatistics = serviceScheduler.getJobStatistics();
        // The statistics document must be built before the logging events are appended.
        // appendLoggingEvents attaches to the document element this call creates.
        Document document = createDocument(jobStatistics);
        List<LoggingEvent> loggingEvents = serviceScheduler.getLoggingEvents();
        appendLoggingEvents(document, loggingEvents);
        // respond the document
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "trigger/:key.xml", pattern = ".+")
    public void triggerJob(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // The job name is the request's URL base name, matched by the ":key" placeholder. The ".+"
        // pattern accepts any non-empty key.
        String jobName = request.getUrlBaseName();
        // trigger the job for execution
        serviceScheduler.triggerJob(jobName);
        // respond the message
        response.respondMessage(String.format("Job %s triggered for execution", jobName));
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "cancel/:key.xml", pattern = ".+")
    public void cancelJob(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // A false result is still answered with a normal message, not an error status, so clients
        // must read the message text.
        String jobName = request.getUrlBaseName();
        // cancel the job execution
        boolean success = serviceScheduler.cancelJobExecution(jobName);
        // respond the message
        if (success) {
            // The wording says cancellation was requested; the job may still be running when this
            // response is sent.
            response.respondMessage(String.format("Job %s scheduled for cancellation", jobName));
        } else {
            response.respondMessage(String.format("Could not cancel job %s", jobName));
        }
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "details/:key.xml", pattern = ".+")
    public void getJobRuntimeConfiguration(WebserviceRequest request, WebserviceResponse response) throws Exception {
        String jobName = request.getUrlBaseName();
        // get the job configuration for the named job
        JobConfiguration jobConfiguration = serviceScheduler.getJobConfiguration(jobName);
        // create a document from the configuration
        Document document = createDocument(jobConfiguration);
        // respond the document
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    /**
     * Precondition: the document already has a root element. An empty list still adds an empty
     * LoggingEvents element.
     */
    private void appendLoggingEvents(Document document, List<LoggingEvent> loggingEvents) {
        // create a new parent element for all the 'LoggingEvent' elements
        Element root = document.getDocumentElement();
        Element loggingEventsElement = document.createElement("LoggingEvents");
        // append every logging event as a child to this 'LoggingEvents' element
        for (LoggingEvent event : loggingEvents) {
            Element loggingEventElement = document.createElement("LoggingEvent");
            loggingEventElement.setAttribute("level", event.getLevel().toString());
            // The log4j timeStamp is epoch milliseconds; it is printed in the formatter's default
            // time zone.
            loggingEventElement.setAttribute("timestamp", DETAILED_FORMATTER.print(event.timeStamp));
            loggingEventElement.setTextContent(event.getRenderedMessage());
            loggingEventsElement.appendChild(loggingEventElement);
        }
        // add this parent element to the document root element
        root.appendChild(loggingEventsElement);
    }

    /**
     * The instanceof checks are independent rather than else-if. A configuration matching several
     * types gets the attributes of every matching branch.
     */
    private Document createDocument(JobConfiguration jobConfiguration) throws DOMException, DatasetException {
        // create a new document for the response
        Document document = xmlToolkit.newDocument();
        // create the runtime configuration element as the document root
        Element root = document.createElement("JobRuntimeConfiguration");
        root.setAttribute("name", jobConfiguration.getJobIdentifier());
        root.setAttribute("enabled", String.valueOf(jobConfiguration.isEnabled()));
        if (jobConfiguration instanceof CronBasedJobConfiguration) {
            // when we have a cron based job configuration, add some summary fields
            CronBasedJobConfiguration cronBasedJobConfiguration = (CronBasedJobConfiguration) jobConfiguration;
            root.setAttribute("enabledKey", cronBasedJobConfiguration.getConfigKeyEnabled());
            root.setAttribute("scheduleKey", cronBasedJobConfiguration.getConfigKeySchedule());
            root.setAttribute("enabledDefault", cronBasedJobConfiguration.getEnabledConfiguration().getDefaultValue());
            root.setAttribute("scheduleDefault", cronBasedJobConfiguration.getScheduleConfiguration().getDefaultValue());
        }
        if (jobConfiguration instanceof TimeBasedJobConfiguration) {
            // when we have a time-based job configuration, add the config profile information
            TimeBasedJobConfiguration timeBasedJobConfiguration = (TimeBasedJobConfiguration) jobConfiguration;
            root.setAttribute("configKey", timeBasedJobConfiguration.getTimeBasedConfigurationProfile().getKey());
            root.setAttribute("configValue", timeBasedJobConfiguration.getTimeBasedConfigurationProfile().getValue());
        }
        if (jobConfiguration instanceof CronJobConfiguration) {
            // when we have a cron job configuration, add the cron expressions
            CronJobConfiguration cronJobConfiguration = (CronJobConfiguration) jobConfiguration;
            root.setAttribute("schedule", cronJobConfiguration.getSchedule());
            Element cronExpressionsElement = document.createElement("CronExpressions");
            Collection<String> cronExpression = cronJobConfiguration.getCronExpressionSummary();
            // A null summary is skipped, but an empty CronExpressions element is still appended so
            // the element is always present for cron jobs.
            if (cronExpression != null) {
                for (String cron : cronExpression) {
                    Element cronExpressionElement = document.createElement("CronExpression");
                    cronExpressionElement.setTextContent(cron);
                    cronExpressionsElement.appendChild(cronExpressionElement);
                }
            }
            root.appendChild(cronExpressionsElement);
        }
        // append the root element to the document
        document.appendChild(root);
        return document;
    }

    /**
     * Builds the overview document. The server's current time is stamped on the root so clients
     * can relate previous and next fire times to the server clock rather than their own.
     */
    private Document createDocument(JobStatistics jobStatistics) {
        // create a new document for the response
        Document document = xmlToolkit.newDocument();
        // create the statistics element as document root
        Element root = document.createElement("JobStatistics");
        // set the server CurrentDateTime as attribute to the statistics element
        root.setAttribute("currentDateTime", FORMATTER.print(DateTime.now()));
        // for each job statistic an element is added below the root element
        List<JobStatistic> statistics = jobStatistics.getStatistics();
        for (JobStatistic jobStatistic : statistics) {
            Element jobStatisticElement = document.createElement("JobStatistic");
            jobStatisticElement.setAttribute("running", String.valueOf(jobStatistic.isRunning()));
            jobStatisticElement.setAttribute("enabled", String.valueOf(jobStatistic.isEnabled()));
            jobStatisticElement.setAttribute("manuallyTriggered", String.valueOf(jobStatistic.isManuallyTriggered()));
            jobStatisticElement.setAttribute("name", jobStatistic.getName());
            // A job that has never fired has no previous fire time, one that fires no more has no
            // next fire time; "-" is written in those cases.
            jobStatisticElement.setAttribute("previous", jobStatistic.getPreviousFireTime() != null ? FORMATTER.print(jobStatistic.getPreviousFireTime()) : "-");
            jobStatisticElement.setAttribute("next", jobStatistic.getNextFireTime() != null ? FORMATTER.print(jobStatistic.getNextFireTime()) : "-");
            jobStatisticElement.setAttribute("executionCount", String.valueOf(jobStatistic.getExecutionCount()));
            jobStatisticElement.setAttribute("executionMillis", String.valueOf(jobStatistic.getExecutionMillis()));
            jobStatisticElement.setAttribute("currentExecutionMillis", String.valueOf(jobStatistic.getCurrentExecutionMillis()));
            // The configuration attributes are optional and are added only when the job data
            // carries them.
            appendKeyValue(jobStatisticElement, jobStatistic);
            root.appendChild(jobStatisticElement);
        }
        // add the root element to the document
        document.appendChild(root);
        // return the created document
        return document;
    }

    /**
     * Both map entries must be present, otherwise neither attribute is written. A non-String value
     * under either key fails the cast with ClassCastException.
     */
    private void appendKeyValue(Element jobStatisticElement, JobStatistic jobStatistic) {
        JobDataMap jobDataMap = jobStatistic.getJobDataMap();
        // get the configuration key and value from the job data
        String configKey = (String) jobDataMap.get("configurationKey");
        String configValue = (String) jobDataMap.get("configurationValue");
        if (configKey != null && configValue != null) {
            jobStatisticElement.setAttribute("configKey", configKey);
            jobStatisticElement.setAttribute("configValue", configValue);
        }
    }


    @Override
    public String getRouteFromPattern(String route) {
        // Routes are used exactly as declared, with no rewriting.
        return route;
    }

}
