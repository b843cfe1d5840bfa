/*
 * Caches plugin configuration records by key and hands out typed values. The first read of a key
 * creates and stores a record for it. Callers pass their own default on each read. When it differs
 * from the stored default, the record is updated and written back through the owning
 * ConfigurationStorage, which also fills the cache through loadConfiguration as records are
 * loaded.
 */
package at.draverel.esl.configuration;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.type.BasicType;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Objects;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PluginConfiguration {

    static ESLLogger logger = ESLLogger.getLogger(PluginConfiguration.class);

    private final Map<String, Configuration> entries = Collections.synchronizedMap(new HashMap<String, Configuration>());

    private final ConfigurationStorage configurationStorage;

    public PluginConfiguration(ConfigurationStorage configurationStorage) {
        this.configurationStorage = configurationStorage;
    }

    void loadConfiguration(Configuration record) {
        entries.put(record.getKey(), record);
    }

    /**
     * Example: a record with default 10 that reports it is on its default, read with a default of
     * 20, ends with value and default 20. One that does not report so keeps its value and only
     * gets the new default. A matching default returns the value with no write.
     */
    private String getValue(String key, BasicType type, String systemDefault, Transaction<?> transaction) throws DatasetException {
        try {
            if (!entries.containsKey(key)) {
                Configuration configuration = configurationStorage.getDefaultConfiguration().getDefault(key, type, systemDefault);
                configurationStorage.store(configuration.getKey(), type, systemDefault, configuration.getValue(), transaction);
                entries.put(key, configuration);
                return configuration.getValue();
            } else {
                Configuration configuration = entries.get(key);
                if (!Objects.equal(configuration.getDefaultValue(), systemDefault)) {
                    if (configuration.isDefault()) {
                        configuration.setValue(systemDefault);
                    }
                    configuration.setDefaultValue(systemDefault);
                    // Reapplied without notifying and then persisted. Objects.equal treats two
                    // null defaults as equal, so that case causes no write.
                    configurationStorage.updateFromRecord(configuration, transaction, false);
                    configurationStorage.store(configuration.getKey(), type, systemDefault, configuration.getValue(), transaction);
                }
                return configuration.getValue();
            }
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }

    public String getString(String key, String systemDefault, Transaction<?> transaction) throws DatasetException {
        return getValue(key, BasicType.STRING, systemDefault, transaction);
    }

    /**
     * The default travels as text. A stored value that is not a valid integer throws
     * NumberFormatException directly, outside the DatasetException wrapping.
     */
    public int getInteger(String key, int systemDefault, Transaction<?> transaction) throws DatasetException, NumberFormatException {
        return Integer.parseInt(getValue(key, BasicType.INTEGER, Integer.toString(systemDefault), transaction));
    }

    public float getFloat(String key, float systemDefault, Transaction<?> transaction) throws DatasetException, NumberFormatException {
        return Float.parseFloat(getValue(key, BasicType.FLOAT, Float.toString(systemDefault), transaction));
    }

    /**
     * Any stored text other than true, in any letter case, reads as false.
     */
    public boolean getBoolean(String key, boolean systemDefault, Transaction<?> transaction) throws DatasetException {
        return Boolean.parseBoolean(getValue(key, BasicType.BOOLEAN, Boolean.toString(systemDefault), transaction));
    }

}
