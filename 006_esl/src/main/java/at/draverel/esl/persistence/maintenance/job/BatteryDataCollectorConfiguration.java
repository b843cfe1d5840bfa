/*
 * Configures the battery classification collector as a label data collector under the prefix
 * "batteryClassificationCollector". Its enabled default and schedule come from
 * default-configuration entries whose fallbacks are read from Config. The static helpers are
 * evaluated as constructor arguments before the superclass constructor runs.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.configuration.DefaultConfiguration;
import at.draverel.esl.configuration.PluginConfiguration;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.type.BasicType;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

public class BatteryDataCollectorConfiguration extends LabelDataCollectorConfiguration {

    private static final String CONFIG_PREFIX = "batteryClassificationCollector";

    public BatteryDataCollectorConfiguration(DefaultConfiguration defaultConfiguration, PluginConfiguration pluginConfiguration, Level1Interface level1, Transaction<?> transaction) throws DatasetException, InitializationException {
        super(CONFIG_PREFIX, pluginConfiguration, getEnabledDefault(defaultConfiguration), getScheduleConfiguration(defaultConfiguration), level1, transaction);
    }

    private static String getScheduleConfiguration(DefaultConfiguration defaultConfiguration) {
        // Reads the "batteryClassificationCollectorSchedule" default as a string; Config's
        // collector schedule is the fallback value given to getDefault.
        return defaultConfiguration.getDefault("batteryClassificationCollectorSchedule", BasicType.STRING, Config.getBatteryClassificationCollectorSchedule()).getValue();
    }

    private static boolean getEnabledDefault(DefaultConfiguration defaultConfiguration) throws InitializationException {
        try {
            // The fallback is Config's flag as text, such as "true", and the entry is parsed as a
            // BOOLEAN. A parse failure becomes an InitializationException, so construction fails.
            return (Boolean) defaultConfiguration.getDefault("batteryClassificationCollectorEnabled", BasicType.BOOLEAN, String.valueOf(Config.isBatteryClassificationCollectorEnabled())).getParsedValue();
        }
        catch (SerializeException exc) {
            throw new InitializationException(exc);
        }
    }
}
