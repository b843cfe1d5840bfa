/*
 * Base settings shared by database connector configurations: the reload interval and the path of
 * the Hibernate configuration file. Both are read from plugin configuration keys built on the
 * "pluginDb" prefix, for example "pluginDbReloadSeconds", with defaults of "30" and
 * "config/import_db.xml". The reload value is parsed into a ReloadInterval, and when built from
 * plugin configuration the file path is checked before the object is usable. Subclasses add their
 * own keys under the same prefix.
 */
package com.welrilix.database.configuration;

import at.draverel.esl.configuration.PluginConfiguration;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.datetime.ReloadInterval;
import at.draverel.toolkit.datetime.ReloadIntervalFactory;

import java.io.File;

public abstract class DatabaseConnectorConfiguration {
    protected static final String CONFIG_PREFIX = "pluginDb";

    // Configuration properties
    public static final String CONFIG_RELOAD_SECONDS = CONFIG_PREFIX + "ReloadSeconds";
    public static final String CONFIG_DATABASE_CONFIGURATION_FILE = CONFIG_PREFIX + "ConfigurationFile";
    public static final String CONFIG_DELETE_ARTICLES_NOT_IN_DATABASE = CONFIG_PREFIX + "DeleteArticlesNotInDatabase";

    // Default values
    public static final String DEFAULT_RELOAD_SECONDS = "30";
    public static final String DEFAULT_DATABASE_CONFIGURATION_FILE = "config/import_db.xml";

    private final ReloadInterval reloadInterval;
    private final String databaseConfigurationFile;

    /**
     * Validation runs only through this constructor; building from plain strings with the other
     * constructor skips the file checks.
     */
    public DatabaseConnectorConfiguration(final PluginConfiguration configuration, final Transaction<?> transaction)
            throws InitializationException, DatasetException {
        this(configuration.getString(CONFIG_RELOAD_SECONDS, DEFAULT_RELOAD_SECONDS, transaction), configuration.getString(
                CONFIG_DATABASE_CONFIGURATION_FILE, DEFAULT_DATABASE_CONFIGURATION_FILE, transaction));
        validate();
    }

    /**
     * Only an IllegalArgumentException from parsing is wrapped into InitializationException; the
     * raw reload string is not kept, only its parsed interval.
     */
    public DatabaseConnectorConfiguration(final String reloadSeconds, final String databaseConfigurationFile)
            throws InitializationException {
        // Reload seconds
        try {
            reloadInterval = new ReloadIntervalFactory().parseReloadInterval(reloadSeconds);
        } catch (final IllegalArgumentException exc) {
            throw new InitializationException(exc);
        }

        this.databaseConfigurationFile = databaseConfigurationFile;
    }

    /**
     * A null or empty path is rejected. Otherwise the path, resolved against the working directory
     * when relative, only has to exist; File.exists does not check that it is a regular or
     * readable file.
     */
    private void validate() throws InitializationException {
        if (databaseConfigurationFile == null || databaseConfigurationFile.isEmpty()) {
            throw new InitializationException("No database configuration file specified");
        }

        final File configurationFile = new File(databaseConfigurationFile);
        if (!configurationFile.exists()) {
            throw new InitializationException("Database configuration file not found: %s", databaseConfigurationFile);
        }
    }

    public ReloadInterval getReloadInterval() {
        return reloadInterval;
    }

    public String getDatabaseConfigurationFile() {
        return databaseConfigurationFile;
    }
}
