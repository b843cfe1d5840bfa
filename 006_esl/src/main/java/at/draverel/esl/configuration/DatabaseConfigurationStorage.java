/*
 * Backs the configuration with a ConfigurationDataset and registers itself as that dataset's
 * listener, so inserted or updated records are applied through updateFromRecord. init must be
 * called with a transaction. It makes sure each Config field has a record, brings stored defaults
 * up to date and then loads every stored record into memory. store creates or overwrites the
 * record for a key under the system user.
 */
package at.draverel.esl.configuration;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.DatasetListener;
import at.draverel.esl.persistence.dataset.ConfigurationDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.type.BasicType;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.lang.reflect.Field;
import java.util.Collection;

public class DatabaseConfigurationStorage extends ConfigurationStorage implements DatasetListener<Configuration> {

    static ESLLogger logger = ESLLogger.getLogger(DatabaseConfigurationStorage.class);

    public DatabaseConfigurationStorage(ConfigurationDataset dataset) throws InitializationException {
        super(dataset);
        dataset.addDatasetListener(this);
    }

    public void init(Transaction<?> transaction) throws InitializationException {
        createDatabaseRecords(transaction);
    }

    /**
     * Looks up the record by key and updates it when found rather than building a second one;
     * otherwise a fresh record is created. Any failure, including from the lookup, becomes a
     * DatasetException.
     */
    public void store(String key, BasicType type, String systemDefault, String value, Transaction<?> transaction) throws DatasetException {
        ConfigurationDataset dataset = getConfigurationDataset();
        try {
            Configuration configuration = dataset.getConfiguration(key, transaction);
            if (configuration == null) {
                configuration = new Configuration(key, type, systemDefault, value);
            } else {
                configuration.setKey(key);
                configuration.setType(type);
                configuration.setValue(value);
                configuration.setDefaultValue(systemDefault);
            }
            dataset.store(configuration, UserId.SYSTEM, transaction);
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }

    private void createDatabaseRecords(Transaction<?> transaction) throws InitializationException {
        logger.info("Importing configuration records");
        try {
            // Each declared field of Config yields one record. Its name is the key, its current
            // static value as text is the system default, and its Java type picks the BasicType. A
            // null field value fails on toString and aborts init.
            for (Field field : Config.class.getDeclaredFields()) {
                field.setAccessible(true);
                String configurationName = field.getName();
                String systemDefault = field.get(null).toString();
                BasicType type = BasicType.fromClass(field.getType());
                Configuration configuration = defaultConfiguration.getDefault(configurationName, type, systemDefault);
                Configuration currentConfiguration = getConfigurationDataset().getConfiguration(configurationName, transaction);
                if (currentConfiguration == null) {
                    dataset.store(configuration, UserId.SYSTEM, transaction);
                } else {
                    // isDefault is read before the default value is replaced, since afterwards the
                    // record may no longer report its old state. Example: with a stored default of
                    // 30, a value of 30 and a new default of 60, the value ends as 60; a value of
                    // 45 would stay 45.
                    boolean isDefault = currentConfiguration.isDefault();
                    currentConfiguration.setDefaultValue(configuration.getDefaultValue());
                    if (isDefault) {
                        currentConfiguration.setValue(configuration.getValue());
                    }
                    // A stored value that no longer validates is logged and reset to the default
                    // instead of failing init.
                    try {
                        currentConfiguration.validate();
                    } catch (Exception exc) {
                        logger.warn("Invalid value for configuration %s: %s", currentConfiguration.getKey(), exc.getMessage());
                        currentConfiguration.setValue(currentConfiguration.getDefaultValue());
                    }
                    dataset.store(currentConfiguration, UserId.SYSTEM, transaction);
                }
            }
            // Every stored record, plugin ones included, is applied only after the import, so
            // memory and listeners see the reconciled values.
            Collection<Configuration> existingConfigurations = dataset.queryAll(transaction);
            for (Configuration configuration : existingConfigurations) {
                updateFromRecord(configuration, transaction);
            }
        } catch (Exception exc) {
            throw new InitializationException(exc);
        }
    }

    public void recordInsert(Configuration record, Transaction<?> transaction) throws DatasetException {
        updateFromRecord(record, transaction);
    }

    public void recordUpdate(Configuration record, Transaction<?> transaction) throws DatasetException {
        updateFromRecord(record, transaction);
    }

    /**
     * Deleting a record leaves the in-memory value unchanged.
     */
    public void recordDelete(Configuration record, Transaction<?> transaction) {
    }

    private ConfigurationDataset getConfigurationDataset() {
        return dataset;
    }

}
