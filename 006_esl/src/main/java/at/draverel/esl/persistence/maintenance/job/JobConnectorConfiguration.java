/*
 * Reads the settings of the update jobs from PluginConfiguration and builds the archive repository
 * they select. Each setting lives under a key made of the given prefix plus a fixed name. Every
 * getter reads its value again within the caller's transaction and falls back to a default passed
 * to the constructor or held in a constant. The constructor reads most keys once with their
 * defaults and discards the results. createArchiveRepository combines the repository type,
 * repository string and temp path into one of three repository classes.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.configuration.PluginConfiguration;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.maintenance.job.repository.ArchiveRepository;
import at.draverel.esl.persistence.maintenance.job.repository.BlobArchiveRepository;
import at.draverel.esl.persistence.maintenance.job.repository.FileArchiveRepository;
import at.draverel.esl.persistence.maintenance.job.repository.UrlArchiveRepository;
import at.draverel.toolkit.InitializationException;

import java.io.File;

/**
 * Implement and submit your configurations here to create your default repositories etc.
 */
public abstract class JobConnectorConfiguration {

    /**
     * getRepositoryType parses the configured text after upper-casing it, so "cloud_blob" maps to
     * CLOUD_BLOB.
     */
    public enum RepositoryType {
        FILE,
        URL,
        CLOUD_BLOB
    }

    protected final PluginConfiguration pluginConfiguration;

    /**
     * Prepended to every key name; for example, a prefix "Fw" with CONFIG_DRY_RUN gives the key
     * "FwDryRun".
     */
    private final String configPrefix;
    private final boolean defaultDryRun;
    private final String defaultRepository;
    private final String defaultRepositoryType;

    /**
     * Key suffixes; each full key read in this class is configPrefix followed by one of these
     * names.
     */
    protected static final String CONFIG_TEMP_PATH = "TempPath";
    protected static final String CONFIG_DRY_RUN = "DryRun";
    protected static final String CONFIG_REPOSITORY = "Repository";
    protected static final String CONFIG_REPOSITORY_TYPE = "RepositoryType";
    protected static final String CONFIG_DOMAIN_FILTER = "DomainFilter";

    /**
     * Public so code outside this class can refer to the enabled and schedule key names; the
     * getters below return the full prefixed keys.
     */
    public static final String CONFIG_UPDATE_JOB_ENABLED_KEY = "UpdateJobEnabled";
    public static final String CONFIG_UPDATE_REPOSITORY_JOB_ENABLED_KEY = "UpdateRepositoryJobEnabled";
    protected static final String CONFIG_UPDATE_JOB_MAX_RUNTIME_IN_MINUTES = "UpdateJobMaxRuntimeMinutes";
    public static final String CONFIG_UPDATE_JOB_SCHEDULE_KEY = "UpdateJobSchedule";
    public static final String CONFIG_UPDATE_REPOSITORY_JOB_SCHEDULE_KEY = "UpdateRepositoryJobSchedule";

    private final String defaultTempPath;

    protected static final String DEFAULT_DOMAIN_FILTER = "";
    /**
     * 240 minutes, or four hours, used when no runtime limit is configured.
     */
    protected static final int DEFAULT_UPDATE_JOB_MAX_RUNTIME_IN_MINUTES = 4 * 60;

    /**
     * These two keys are not read in the constructor, only in their own getters.
     */
    private static final String CONFIG_FIRMWARE_UPDATE_BATCH_SIZE = "UpdateBatchSize";
    private static final String CONFIG_FIRMWARE_UPDATE_MAX_WAITING_TASK_COUNT = "UpdateMaxWaitingTaskCount";

    /**
     * Defaults for the number of tasks per queued batch and for the limit on the sum of waiting
     * and scheduled tasks.
     */
    private static final int DEFAULT_UPDATE_BATCH_SIZE = 1000;
    private static final int DEFAULT_MAX_WAITING_TASK_COUNT = 10000;

    /**
     * Queries all configurations of the given prefix from the PluginConfiguration with their default values.
     * <p/>
     * @param configPrefix                      prefixes configurations
     * @param defaultTempPath                   temporary data storing and working directory path
     * @param defaultRepository                 default update repository, interpreted depending on the repository type
     * @param defaultRepositoryType             either "file", "url" or "cloud_blob".
     * @param defaultRepositoryJobEnabled       default for the repository update job being enabled
     * @param defaultUpdateRepositoryJobEnabled default for the update job being enabled
     * @param pluginConfiguration               plugin configuration
     */
    public JobConnectorConfiguration(
            String configPrefix,
            String defaultTempPath,
            String defaultRepository,
            String defaultRepositoryType,
            boolean defaultRepositoryJobEnabled,
            boolean defaultUpdateRepositoryJobEnabled,
            String defaultRepositoryJobSchedule,
            String defaultUpdateJobSchedule,
            boolean defaultDryRun,
            PluginConfiguration pluginConfiguration,
            Level1Interface level1,
            Transaction<?> transaction)
            throws DatasetException, InitializationException {

        this.pluginConfiguration = pluginConfiguration;
        this.configPrefix = configPrefix;
        this.defaultTempPath = defaultTempPath;
        this.defaultDryRun = defaultDryRun;
        this.defaultRepository = defaultRepository;
        this.defaultRepositoryType = defaultRepositoryType;

        // Each call returns the stored value or the default; the results are not kept, and the
        // getters read the values again later.
        pluginConfiguration.getString(configPrefix + CONFIG_TEMP_PATH, defaultTempPath, transaction);
        pluginConfiguration.getBoolean(configPrefix + CONFIG_DRY_RUN, defaultDryRun, transaction);

        pluginConfiguration.getString(configPrefix + CONFIG_REPOSITORY, defaultRepository, transaction);
        pluginConfiguration.getString(configPrefix + CONFIG_REPOSITORY_TYPE, defaultRepositoryType, transaction);
        // defaultRepositoryJobEnabled feeds the repository job key and
        // defaultUpdateRepositoryJobEnabled feeds the update job key, exactly as passed here.
        pluginConfiguration.getBoolean(configPrefix + CONFIG_UPDATE_REPOSITORY_JOB_ENABLED_KEY, defaultRepositoryJobEnabled, transaction);
        pluginConfiguration.getBoolean(configPrefix + CONFIG_UPDATE_JOB_ENABLED_KEY, defaultUpdateRepositoryJobEnabled, transaction);
        pluginConfiguration.getString(configPrefix + CONFIG_UPDATE_REPOSITORY_JOB_SCHEDULE_KEY, defaultRepositoryJobSchedule, transaction);
        pluginConfiguration.getString(configPrefix + CONFIG_UPDATE_JOB_SCHEDULE_KEY, defaultUpdateJobSchedule, transaction);
        pluginConfiguration.getString(configPrefix + CONFIG_DOMAIN_FILTER, DEFAULT_DOMAIN_FILTER, transaction);
        // Batch size and max waiting task count are not read here; their defaults are the class
        // constants.
        pluginConfiguration.getInteger(configPrefix + CONFIG_UPDATE_JOB_MAX_RUNTIME_IN_MINUTES, DEFAULT_UPDATE_JOB_MAX_RUNTIME_IN_MINUTES, transaction);
    }

    public String getTempPath(Transaction<?> transaction) throws DatasetException {
        return pluginConfiguration.getString(configPrefix + CONFIG_TEMP_PATH, defaultTempPath, transaction);
    }

    public boolean isDryRun(Transaction<?> transaction) throws DatasetException {
        return pluginConfiguration.getBoolean(configPrefix + CONFIG_DRY_RUN, defaultDryRun, transaction);
    }

    public RepositoryType getRepositoryType(Transaction<?> transaction) throws DatasetException {
        // The text is upper-cased first, so case does not matter; a value that matches no constant
        // makes valueOf throw IllegalArgumentException.
        return RepositoryType.valueOf(pluginConfiguration.getString(configPrefix + CONFIG_REPOSITORY_TYPE, defaultRepositoryType, transaction).toUpperCase());
    }

    public String getRepository(Transaction<?> transaction) throws DatasetException {
        return pluginConfiguration.getString(configPrefix + CONFIG_REPOSITORY, defaultRepository, transaction);
    }

    /**
     * A value of zero or less makes AbstractUpdateJob run without a deadline.
     */
    public int getUpdateFirmwareMaxRuntimeInMinutes(Transaction<?> transaction) throws DatasetException {
        return pluginConfiguration.getInteger(
                configPrefix + CONFIG_UPDATE_JOB_MAX_RUNTIME_IN_MINUTES,
                DEFAULT_UPDATE_JOB_MAX_RUNTIME_IN_MINUTES,
                transaction);
    }

    /**
     * These key getters return full keys without reading any value.
     */
    public String getRepositoryJobEnabledKey() {
        return configPrefix + CONFIG_UPDATE_REPOSITORY_JOB_ENABLED_KEY;
    }

    public String getRepositoryJobScheduleKey() {
        return configPrefix + CONFIG_UPDATE_REPOSITORY_JOB_SCHEDULE_KEY;
    }

    public String getUpdateJobEnabledKey() {
        return configPrefix + CONFIG_UPDATE_JOB_ENABLED_KEY;
    }

    public String getUpdateJobScheduleKey() {
        return configPrefix + CONFIG_UPDATE_JOB_SCHEDULE_KEY;
    }

    /**
     * Reads the type, temp path and repository in the given transaction; the temp path is passed
     * as the first argument to every repository kind.
     */
    public ArchiveRepository createArchiveRepository(Transaction<?> transaction) throws DatasetException {
        JobConnectorConfiguration.RepositoryType repositoryType = getRepositoryType(transaction);

        String tempPath = getTempPath(transaction);
        String repositoryString = getRepository(transaction);
        File tempPathFile = new File(tempPath);
        // CLOUD_BLOB and URL pass the repository text unchanged; FILE, the only remaining
        // constant, turns it into a File.
        if (repositoryType == JobConnectorConfiguration.RepositoryType.CLOUD_BLOB) {
            return new BlobArchiveRepository(tempPathFile, repositoryString);
        } else if (repositoryType == JobConnectorConfiguration.RepositoryType.URL) {
            return new UrlArchiveRepository(tempPathFile, repositoryString);
        } else {
            return new FileArchiveRepository(tempPathFile, new File(repositoryString));
        }
    }

    /**
     * AbstractUpdateJob uses this as the limit on waiting plus scheduled tasks before each batch.
     */
    public int getUpdateFirmwareMaxWaitingTaskCount(Transaction<?> transaction) throws DatasetException {
        return pluginConfiguration.getInteger(configPrefix + CONFIG_FIRMWARE_UPDATE_MAX_WAITING_TASK_COUNT, DEFAULT_MAX_WAITING_TASK_COUNT, transaction);
    }

    /**
     * AbstractUpdateJob uses this as the partition size for queueing tasks and passes it to
     * createTasks.
     */
    public int getUpdateFirmwareBatchSize(Transaction<?> transaction) throws DatasetException {
        return pluginConfiguration.getInteger(configPrefix + CONFIG_FIRMWARE_UPDATE_BATCH_SIZE, DEFAULT_UPDATE_BATCH_SIZE, transaction);
    }
}
