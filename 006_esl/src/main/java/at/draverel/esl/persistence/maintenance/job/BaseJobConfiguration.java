/*
 * Holds the job class, the identifier and a textual enabled flag shared by job configurations. The
 * identifier defaults to the simple class name and also names the Quartz JobKey.
 */
package at.draverel.esl.persistence.maintenance.job;

import org.apache.commons.lang.BooleanUtils;
import org.quartz.JobKey;

public abstract class BaseJobConfiguration implements CronJobConfiguration {

    private final Class<? extends ESLJob> jobClass;
    private final String jobIdentifier;
    private String enabled;

    public BaseJobConfiguration(Class<? extends ESLJob> jobClass) {
        this(jobClass, jobClass.getSimpleName());
    }

    public BaseJobConfiguration(Class<? extends ESLJob> jobClass, String jobIdentifier) {
        this.jobClass       = jobClass;
        this.jobIdentifier  = jobIdentifier;
    }

    @Override
    public Class<? extends ESLJob> getJobClass() {
        return jobClass;
    }

    @Override
    public String getJobIdentifier() {
        return jobIdentifier;
    }

    @Override
    public boolean isEnabled() {
        try {
            // Numeric text counts as enabled only when positive: "1" is true, while "0" and "-3"
            // are false. Other text goes to BooleanUtils, where "true", "yes" and "on" count as
            // true. A null flag, before updateEnabledState is called, parses as neither and gives
            // false.
            return Integer.valueOf(enabled) > 0;
        }
        catch (NumberFormatException ignore) {}

        return BooleanUtils.toBoolean(enabled);
    }

    @Override
    public JobKey getJobKey() {
        return new JobKey(getJobIdentifier());
    }

    public void updateEnabledState(String enabled) {
        this.enabled = enabled;
    }
}
