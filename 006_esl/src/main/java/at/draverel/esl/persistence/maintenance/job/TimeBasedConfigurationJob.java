/*
 * Quartz job that applies one scheduled configuration change. Each run reads a key and a value
 * from the job's data map and passes them to the Level1 implementation's updateConfiguration. A
 * DatasetException is rethrown as JobExecutionException so the scheduler records the run as
 * failed. The job identifier is read from the same data map under its own entry.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.toolkit.log.ESLLogger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class TimeBasedConfigurationJob extends AbstractESLJob {

    static ESLLogger logger = ESLLogger.getLogger(TimeBasedConfigurationJob.class);

    /**
     * Data-map entry names for the key and value; getKey and getValue return null when an entry is
     * absent.
     */
    private static final String KEY_CONFIGURATION_KEY = "configurationKey";
    private static final String KEY_CONFIGURATION_VALUE = "configurationValue";

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        Level1Implementation level1 = getLevel1(context);
        String key = getKey(context);
        String value = getValue(context);
        logger.info("Executing time based configuration job: %s=%s", key, value);
        try {
            level1.updateConfiguration(key, value);
        } catch (DatasetException exception) {
            throw new JobExecutionException(exception);
        }
    }

    @Override
    public String getJobIdentifier(JobExecutionContext context) {
        // The identifier is taken from the job data map under the literal entry name
        // jobIdentifier, which has no constant here.
        return (String) context.getJobDetail().getJobDataMap().get("jobIdentifier");
    }

    private String getKey(JobExecutionContext context) {
        return (String) context.getJobDetail().getJobDataMap().get(KEY_CONFIGURATION_KEY);
    }

    private String getValue(JobExecutionContext context) {
        return (String) context.getJobDetail().getJobDataMap().get(KEY_CONFIGURATION_VALUE);
    }
}
