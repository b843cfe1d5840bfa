/*
 * Holds platform settings in a java.util.Properties table that can be filled from a map or from a
 * properties file. Entries come in through the map constructor or load, are read and changed
 * through queryKey, storeKey and queryConfiguration, and reach disk only when save is called. File
 * errors in load and save are logged, not thrown.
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

public class FilePlatformStorage implements PlatformStorage {

    static ESLLogger logger = ESLLogger.getLogger(FilePlatformStorage.class);

    private final Properties properties;

    public FilePlatformStorage() {
        this.properties = new Properties();
    }

    public FilePlatformStorage(Map<String, String> configuration) {
        this.properties = new Properties();
        for (Map.Entry<String, String> entry : configuration.entrySet()) {
            // Properties extends Hashtable, which throws NullPointerException on a null value, so
            // null-valued entries are dropped instead of copied; a later queryKey for such a key
            // returns null.
            if (entry.getValue() != null) {
                properties.setProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public long insertTask(BackendTaskInfo taskInfo) throws SerializeException {
        throw new NotImplementedException("insertTask");
    }

    @Override
    public BackendTaskInfo queryNextTask() throws SerializeException {
        return null;
    }

    @Override
    public void closeTask(long id, BackendTaskStatus status) throws SerializeException {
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
        // Copies into a new HashMap, so callers cannot change the properties through the result;
        // stringPropertyNames skips any entry whose key or value is not a String.
        final Map<String, String> configuration = new HashMap<String, String>();
        for (String key : properties.stringPropertyNames()) {
            configuration.put(key, properties.getProperty(key));
        }
        return configuration;
    }

    @Override
    public void storeKey(String key, String value) throws SerializeException {
        // A null key or value throws NullPointerException from the underlying Hashtable, so
        // callers must pass non-null strings.
        this.properties.setProperty(key, value);
    }

    @Override
    public String queryKey(String key) throws SerializeException {
        return properties.getProperty(key);
    }

    @Override
    public void storeProvisioningProblem(String configurationId, String message)
            throws SerializeException {
        /*
        * SKIP this
        */
    }

    @Override
    public void updateProvisioningProblems() throws SerializeException {
        /*
        * SKIP this
        */
    }

    @Override
    public void clearProvisioningEntries() throws SerializeException {
         /*
         * SKIP this
         */
    }

    @Override
    public List<ProvisioningProblem> queryNewProvisioningProblems() throws SerializeException {
        /*
        * SKIP this
        */
        return null;
    }

    @Override
    public void setInitializationMode(boolean initMode) {
        throw new NotImplementedException("setInitializationMode");
    }

    @Override
    public void shutdown() {
    }

    public void load(File file) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // Merges into the existing entries: keys read from the file replace entries with the
            // same name, and all other entries stay.
            this.properties.load(inputStream);
        } catch (IOException exc) {
            // A missing or unreadable file is only logged, and the caller continues with the
            // entries that were already present.
            logger.warn("Could not load from file %s: %s", file.getName(), exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        } finally {
            StreamUtils.close(inputStream);
        }
    }

    public void save(File file) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // Writes every entry in properties-file format after an empty comment line; failures
            // are only logged, so the caller gets no sign that the file was not written.
            this.properties.store(outputStream, "");
        } catch (IOException exc) {
            logger.warn("Could not save to file %s: %s", file.getName(), exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        } finally {
            StreamUtils.close(outputStream);
        }
    }

}
