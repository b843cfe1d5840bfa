/*
 * PlatformStorage that keeps configuration keys in a java.util.Properties table, which load and
 * save can fill from and write to a properties file. Only the key methods hold data: storeKey,
 * queryKey and queryConfiguration work on the table, while the task and provisioning methods
 * return null or do nothing. insertTask and setInitializationMode throw NotImplementedException,
 * so DefaultConfigurationStorage.initialize cannot be used with this storage.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.esl.admin.platform.ProvisioningProblem;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.NotImplementedException;

/**
 * Provides an implementation for the platform database based on a java.io.File.
 *
 * @see PlatformStorage
 */
public class FilePlatformStorage implements PlatformStorage {

    static ESLLogger logger = ESLLogger.getLogger(FilePlatformStorage.class);

    /**
     * Holds every key. Properties rejects null keys and values, which is why the constructor and
     * storeKey never put a null into it.
     */
    private final Properties properties = new Properties();

    public FilePlatformStorage() {
    }

    /**
     * Copies a key/value map, such as DummyPlatformStorage's defaults, skipping entries whose
     * value is null. For a skipped key, queryKey later returns null, the same as the null entry in
     * the source map.
     */
    public FilePlatformStorage(Map<String, String> configuration) {
        for (Map.Entry<String, String> entry : configuration.entrySet()) {
            if (entry.getValue() != null) {
                properties.setProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public long insertTask(BackendTaskInfo taskInfo)
            throws SerializeException {
        throw new NotImplementedException("insertTask");
    }

    @Override
    public BackendTaskInfo queryNextTask() throws SerializeException {
        return null;
    }

    @Override
    public void closeTask(long id, BackendTaskStatus status)
            throws SerializeException {
    }

    @Override
    public List<BackendTaskInfo> queryTasks() throws SerializeException {
        return null;
    }

    @Override
    public BackendTaskInfo queryTask(long id) throws SerializeException {
        return null;
    }

    @Override
    public Map<String, String> queryConfiguration() throws SerializeException {
        // A fresh HashMap is built on each call, so callers get a snapshot, and changing it does
        // not alter the stored properties.
        Map<String, String> configuration = new HashMap<String, String>();
        for(String key : properties.stringPropertyNames()) {
            configuration.put(key, properties.getProperty(key));
        }
        return configuration;
    }

    @Override
    public void storeKey(String key, String value) throws SerializeException {
        // Properties cannot hold null values, so a null value clears the key
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    @Override
    public String queryKey(String key) throws SerializeException {
        return properties.getProperty(key);
    }

    @Override
    public void storeProvisioningProblem(String configurationId, String message)
            throws SerializeException {
    }

    @Override
    public void updateProvisioningProblems() throws SerializeException {
    }

    @Override
    public List<ProvisioningProblem> queryNewProvisioningProblems()
            throws SerializeException {
        return null;
    }

    @Override
    public void setInitializationMode(boolean initMode) {
        throw new NotImplementedException("setInitializationMode");
    }

    @Override
    public void shutdown() {
    }

    /**
     * Adds the file's entries to the current table, overwriting keys that already exist and
     * keeping the rest. An I/O failure, including a missing file, is logged as a warning and not
     * thrown, so the caller cannot tell a failed load from an empty file.
     */
    public void load(File file) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            properties.load(inputStream);
        } catch (IOException exc) {
            logger.warn("Could not load from file %s: %s", file.getName(), exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        } finally {
            StreamUtils.close(inputStream);
        }
    }

    /**
     * Writes every current key to the file with an empty comment header, replacing the file's
     * content. As with load, I/O failures are only logged.
     */
    public void save(File file) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            properties.store(outputStream, "");
        } catch (IOException exc) {
            logger.warn("Could not save to file %s: %s", file.getName(), exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        } finally {
            StreamUtils.close(outputStream);
        }
    }

    @Override
    public void clearProvisioningEntries() throws SerializeException {
    }

    @Override
    public void clearProvisioningVPNFiles() throws SerializeException {
    }

}
