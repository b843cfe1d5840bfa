package at.draverel.esl.persistence.maintenance.job;

import java.util.Collection;

/**
 * One entry of the time based configuration JSON: a configuration key, the value it is set to and
 * the Quartz cron schedules on which it is set. Gson reads and writes the fields in declaration
 * order.
 */
public class ConfigurationProfile {
    private String key;
    private String value;
    private Collection<String> schedules;

    public static ConfigurationProfile toConfigurationProfile(String key, String value, Collection<String> schedules) {
        ConfigurationProfile configurationProfile = new ConfigurationProfile();
        configurationProfile.key = key;
        configurationProfile.value = value;
        configurationProfile.schedules = schedules;
        return configurationProfile;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Collection<String> getSchedules() {
        return schedules;
    }

    @Override
    public String toString() {
        return String.format("%s=%s-%s", key, value, schedules);
    }
}
