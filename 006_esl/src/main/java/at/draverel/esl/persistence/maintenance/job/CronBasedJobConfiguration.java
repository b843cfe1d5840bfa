/*
 * A cron job configuration whose enabled flag and schedule come from two configuration records,
 * looked up by key in the configuration dataset during construction. The enabled text is copied
 * once into the base class. The schedule and its default are read from the schedule record on each
 * call, and AbstractCronJobConfiguration uses that default when the schedule cannot be turned into
 * a trigger.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ConfigurationDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Configuration;

public class CronBasedJobConfiguration extends AbstractCronJobConfiguration {

    private final String configKeyEnabled;
    private final String configKeySchedule;

    private final Configuration enabledConfiguration;
    private final Configuration scheduleConfiguration;

    public CronBasedJobConfiguration(Class<? extends ESLJob> jobClass, String configKeyEnabled, String configKeySchedule, ConfigurationDataset configurationDataset, Transaction<?> transaction) throws DatasetException {
        super(jobClass);

        this.configKeyEnabled  = configKeyEnabled;
        this.configKeySchedule = configKeySchedule;

        this.enabledConfiguration = configurationDataset.getConfiguration(configKeyEnabled, transaction);
        // isEnabled works on this copied string, not on the record, so the value read here stays
        // in effect until updateEnabledState is called again.
        updateEnabledState(enabledConfiguration.getValue());

        this.scheduleConfiguration = configurationDataset.getConfiguration(configKeySchedule, transaction);
    }

    public String getConfigKeyEnabled() {
        return configKeyEnabled;
    }

    public String getConfigKeySchedule() {
        return configKeySchedule;
    }

    public Configuration getEnabledConfiguration() {
        return enabledConfiguration;
    }

    public Configuration getScheduleConfiguration() {
        return scheduleConfiguration;
    }

    @Override
    public String getSchedule() {
        // Read on every call, so each createTrigger uses the record's current value.
        return scheduleConfiguration.getValue();
    }

    @Override
    public String getDefaultSchedule() {
        return scheduleConfiguration.getDefaultValue();
    }
}
