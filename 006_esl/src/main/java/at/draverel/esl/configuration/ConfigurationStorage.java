/*
 * Keeps configuration values in memory, loaded from stored configuration records, and tells
 * registered listeners when they change. Subclasses supply persistence through store and feed
 * records into updateFromRecord. Records whose name starts with the plugin prefix go to the shared
 * PluginConfiguration. All others are written by reflection into the same-named static field of
 * Config. Listeners run after the value is applied, so they read the new value, and plain and
 * plugin keys each have their own listener list.
 */
package at.draverel.esl.configuration;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ConfigurationDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.type.BasicType;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ConfigurationStorage {

    static ESLLogger logger = ESLLogger.getLogger(ConfigurationStorage.class);

    /**
     * Name prefix that sends a record to the plugin configuration instead of a Config field; a
     * name such as pluginTimeout takes that branch.
     */
    public static final String CUSTOM_KEY_PREFIX = "plugin";

    protected final ConfigurationDataset dataset;

    protected final DefaultConfiguration defaultConfiguration;
    protected final PluginConfiguration pluginConfiguration;

    /**
     * Copy-on-write lists let listeners be added or removed while a notification loop runs without
     * breaking the loop; each loop sees the list as it was when the loop started.
     */
    private final List<ConfigurationChangedListener> listeners = new CopyOnWriteArrayList<>();
    private final List<CustomConfigurationChangedListener> customListeners = new CopyOnWriteArrayList<>();

    public ConfigurationStorage(ConfigurationDataset dataset) throws InitializationException {
        this.dataset = dataset;
        this.defaultConfiguration = new DefaultConfiguration();
        // PluginConfiguration receives this storage while it is still being built; it keeps the
        // reference for later default lookups and stores.
        this.pluginConfiguration = new PluginConfiguration(this);
    }

    public PluginConfiguration getPluginConfiguration() {
        return pluginConfiguration;
    }

    public DefaultConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public abstract void store(String name, BasicType type, String systemDefault, String newValue, Transaction<?> transaction) throws DatasetException;

    protected void updateFromRecord(Configuration configuration, Transaction<?> transaction) throws DatasetException {
        updateFromRecord(configuration, transaction, true);
    }

    /**
     * When notify is false the value is applied but no listener is called; PluginConfiguration
     * uses this to refresh a record it has just changed. An exception from a listener or from
     * parsing is wrapped in a DatasetException and skips the remaining listeners.
     */
    protected void updateFromRecord(Configuration configuration, Transaction<?> transaction, boolean notify) throws DatasetException {
        if (configuration.getName().startsWith(CUSTOM_KEY_PREFIX)) {
            logger.debug("Loading plugin configuration key %s", configuration.getName());
            pluginConfiguration.loadConfiguration(configuration);
            if (notify) {
                try {
                    notifyCustomConfigurationChanged(configuration, transaction);
                } catch (Exception exc) {
                    throw new DatasetException(exc);
                }
            }
        } else {
            try {
                logger.debug("Loading configuration key %s", configuration.getName());
                // The record key must match a declared Config field name exactly; field.set with a
                // null target works only on a static field, and the parsed value must fit the
                // field's type.
                Field field = Config.class.getDeclaredField(configuration.getKey());
                field.setAccessible(true);
                field.set(null, configuration.getParsedValue());
                if (notify) {
                    notifyConfigurationChanged(configuration, transaction);
                }
            } catch (NoSuchFieldException exc) {
                // Unknown keys are logged and skipped without notifying listeners, so such records
                // do not stop loading.
                logger.warn("Ignoring unknown configuration key '%s'", configuration.getKey());
            } catch (SerializeException exc) {
                throw new DatasetException(exc);
            } catch (Exception exc) {
                throw new DatasetException(exc);
            }

        }

    }

    public void addConfigurationChangedListener(ConfigurationChangedListener listener) {
        listeners.add(listener);
    }

    public void removeConfigurationChangedListener(ConfigurationChangedListener listener) {
        listeners.remove(listener);
    }

    public void addCustomConfigurationChangedListener(CustomConfigurationChangedListener listener) {
        customListeners.add(listener);
    }

    public void removeCustomConfigurationChangedListener(CustomConfigurationChangedListener listener) {
        customListeners.remove(listener);
    }

    private void notifyConfigurationChanged(Configuration configuration, Transaction<?> transaction) throws Exception {
        for (ConfigurationChangedListener listener : listeners) {
            listener.configurationChanged(configuration.getKey(), configuration.getValue(), transaction);
        }
    }

    private void notifyCustomConfigurationChanged(Configuration configuration, Transaction<?> transaction) throws Exception {
        for (CustomConfigurationChangedListener listener : customListeners) {
            listener.customConfigurationChanged(configuration.getKey(), configuration.getValue(), transaction);
        }
    }

}
