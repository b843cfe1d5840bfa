/*
 * Cron job configuration for one time-based profile: the job's schedule is the profile's cron
 * expression, the job is switched on at construction, and there is no default schedule to fall
 * back on.
 */
package at.draverel.esl.persistence.maintenance.job;

public class TimeBasedJobConfiguration extends AbstractCronJobConfiguration {

    private final TimeBasedConfigurationProfile timeBasedConfigurationProfile;

    public TimeBasedJobConfiguration(Class<? extends ESLJob> jobClass, String jobIdentifier, TimeBasedConfigurationProfile timeBasedConfigurationProfile) {
        super(jobClass, jobIdentifier);
        this.timeBasedConfigurationProfile = timeBasedConfigurationProfile;
        // Enabled on creation, with the state passed as the string "true".
        updateEnabledState(String.valueOf(true));
    }

    public TimeBasedConfigurationProfile getTimeBasedConfigurationProfile() {
        return timeBasedConfigurationProfile;
    }

    @Override
    public String getSchedule() {
        return timeBasedConfigurationProfile.getSchedule();
    }

    @Override
    public String getDefaultSchedule() {
        //does not support default schedule
        return null;
    }
}
