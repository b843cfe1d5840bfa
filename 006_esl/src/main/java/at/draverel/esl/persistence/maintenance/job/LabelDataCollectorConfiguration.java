/*
 * Holds the configuration keys and defaults for one collector job: the enabled flag and the
 * schedule live in the plugin configuration under the given prefix followed by "Enabled" or
 * "Schedule". Both are read fresh on every call, so a changed value is seen without rebuilding
 * this object.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.configuration.PluginConfiguration;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.toolkit.InitializationException;

public class LabelDataCollectorConfiguration {

    /**
     * Suffixes appended to the prefix, e.g. prefix "pluginCollector" gives
     * "pluginCollectorEnabled" and "pluginCollectorSchedule".
     */
    public static final String CONFIG_ENABLED = "Enabled";
    public static final String CONFIG_SCHEDULE = "Schedule";

    private final String configPrefix;
    private final boolean enabledDefault;
    private final String scheduleDefault;
    private final PluginConfiguration pluginConfiguration;

    public LabelDataCollectorConfiguration(String configPrefix, PluginConfiguration pluginConfiguration, boolean enabledDefault, String scheduleDefault, Level1Interface level1, Transaction<?> transaction)
            throws DatasetException, InitializationException {

        this.configPrefix = configPrefix;
        this.pluginConfiguration = pluginConfiguration;
        this.enabledDefault = enabledDefault;
        this.scheduleDefault = scheduleDefault;

        // Only for prefixes starting with "plugin" are both values read here, inside the caller's
        // transaction; the returned values are discarded.
        if (configPrefix.startsWith("plugin")) {
            pluginConfiguration.getBoolean(configPrefix + CONFIG_ENABLED, enabledDefault, transaction);
            pluginConfiguration.getString(configPrefix + CONFIG_SCHEDULE, scheduleDefault, transaction);
        }
    }

    /**
     * The defaults given to the constructor are passed along with each read.
     */
    public boolean isEnabled(Transaction<?> transaction) throws DatasetException {
        return pluginConfiguration.getBoolean(configPrefix + CONFIG_ENABLED, enabledDefault, transaction);
    }

    public String getSchedule(Transaction<?> transaction) throws DatasetException {
        return pluginConfiguration.getString(configPrefix + CONFIG_SCHEDULE, scheduleDefault, transaction);
    }

    public String getScheduleKey() {
        return configPrefix + CONFIG_SCHEDULE;
    }

    public String getEnabledKey() {
        return configPrefix + CONFIG_ENABLED;
    }
}
