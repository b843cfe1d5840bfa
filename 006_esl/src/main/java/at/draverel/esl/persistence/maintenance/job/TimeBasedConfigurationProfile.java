/*
 * Turns a JSON configuration string into a flat list of key, value and cron-schedule triples, one
 * for each schedule of each profile. fromConfigurationString parses the text with Gson, validates
 * it as a whole, and then normalizes whitespace in every field. A parse or validation failure is
 * logged as a warning and yields an empty list, so the configuration is accepted all or nothing.
 * Instances are immutable and compare by all three fields, so callers and tests can find a given
 * triple with contains.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.quartz.CronExpression;

public class TimeBasedConfigurationProfile {

    static ESLLogger logger = ESLLogger.getLogger(TimeBasedConfigurationProfile.class);

    /**
     * A profile may not target this key, because it holds the profile list itself.
     */
    private static final String CONFIG_KEY = "timeBasedConfigurationJobs";

    private final String key;
    private final String value;
    private final String schedule;

    /**
     * Null or empty input returns an empty list without parsing. Example: a profile with two
     * schedules yields two entries that share its key and value.
     */
    public static Collection<TimeBasedConfigurationProfile> fromConfigurationString(String configurationString) {
        Collection<TimeBasedConfigurationProfile> timeBasedConfigurationProfiles = new ArrayList<TimeBasedConfigurationProfile>();
        if (!Strings.isNullOrEmpty(configurationString)) {
            try {
                // Parsing and validation both finish before anything is added, so a rejected
                // configuration never leaves a partial list.
                Collection<ConfigurationProfile> configurationProfiles = getConfigurationProfiles(configurationString).getConfigurationProfiles();
                for (ConfigurationProfile configurationProfile : configurationProfiles) {
                    for (String schedule : configurationProfile.getSchedules()) {
                        timeBasedConfigurationProfiles.add(new TimeBasedConfigurationProfile(normalize(configurationProfile.getKey()),
                                normalize(configurationProfile.getValue()),
                                normalize(schedule)));
                    }
                }
            } catch (TimeBasedConfigurationException exc) {
                logger.warn(String.format("Could not load time based configuration: %s", exc.getMessage()));
                logger.logExceptionIfDebugEnabled(exc);
            }
        }
        return timeBasedConfigurationProfiles;
    }

    public TimeBasedConfigurationProfile(String key, String value, String schedule) {
        this.key = key;
        this.value = value;
        this.schedule = schedule;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getSchedule() {
        return schedule;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getKey());
        builder.append("=");
        builder.append(getValue());
        builder.append("-");
        builder.append(getSchedule());
        return builder.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps hash-based collections
        // consistent.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(getKey());
        builder.append(getValue());
        builder.append(getSchedule());
        return builder.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof TimeBasedConfigurationProfile)) {
            return false;
        }
        TimeBasedConfigurationProfile otherTimeBasedConfigurationProfile = (TimeBasedConfigurationProfile) other;

        EqualsBuilder builder = new EqualsBuilder();
        builder.append(getKey(), otherTimeBasedConfigurationProfile.getKey());
        builder.append(getValue(), otherTimeBasedConfigurationProfile.getValue());
        builder.append(getSchedule(), otherTimeBasedConfigurationProfile.getSchedule());

        return builder.isEquals();
    }

    /**
     * Gson yields null for whitespace-only text and leaves the list null when the field is
     * missing; both cases are refused. The catch also takes the checks' own exceptions and any
     * runtime error, such as a null key or schedule list, and wraps each once more, so the logged
     * message is the cause's toString.
     */
    private static ConfigurationProfiles getConfigurationProfiles(String configurationString) throws TimeBasedConfigurationException {
        try {
            ConfigurationProfiles configurationProfiles = new Gson().fromJson(configurationString, ConfigurationProfiles.class);
            if (configurationProfiles == null || configurationProfiles.getConfigurationProfiles() == null) {
                throw new TimeBasedConfigurationException("Configuration profile json is not valid");
            }
            validateConfigurationProfiles(configurationProfiles);
            return configurationProfiles;
        } catch (Exception exc) {
            throw new TimeBasedConfigurationException(exc);
        }
    }

    private static void validateConfigurationProfiles(ConfigurationProfiles configurationProfiles) throws TimeBasedConfigurationException {
        for (ConfigurationProfile configurationProfile : configurationProfiles.getConfigurationProfiles()) {
            // The key is normalized before the comparison, so padding spaces cannot slip the
            // protected key through.
            if (normalize(configurationProfile.getKey()).equals(CONFIG_KEY)) {
                throw new TimeBasedConfigurationException(String.format("%s not allowed to be scheduled for reconfiguration", CONFIG_KEY));
            }
            for (String schedule : configurationProfile.getSchedules()) {
                // Schedules are checked as written, before normalize runs, against Quartz's cron
                // syntax; one bad expression rejects every profile.
                if (!CronExpression.isValidExpression(schedule)) {
                    throw new TimeBasedConfigurationException("Configuration profile json is not valid");
                }
            }
        }
    }

    private static String normalize(String configuration) {
        // Trims both ends and collapses runs of spaces, e.g. "   0    *   *  ? * * " becomes "0 *
        // * ? * *"; tabs and other whitespace inside are kept.
        return configuration.trim().replaceAll(" +", " ");
    }
}
