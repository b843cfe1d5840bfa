/*
 * Serves platform configuration read once from a Java properties stream. The constructor loads
 * every entry into a Properties object, and queryKey and queryConfiguration read from it.
 * storeKey, insertTask, setInitializationMode and save throw NotImplementedException, so values
 * cannot be written back. The task and provisioning-problem queries return null.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.esl.admin.platform.ProvisioningProblem;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.NotImplementedException;

public class StreamPlatformStorage implements PlatformStorage {

    static ESLLogger logger = ESLLogger.getLogger(StreamPlatformStorage.class);

    private final Properties properties;

    public StreamPlatformStorage(InputStream inputStream) throws IOException {
        super();

        this.properties = new Properties();
        // Properties.load(InputStream) reads key=value lines as ISO-8859-1 and leaves the stream
        // open, so closing it stays with the caller. Read errors propagate as IOException.
        this.properties.load(inputStream);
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
        // Copies every string-keyed property into a new HashMap, so changes a caller makes to the
        // result do not reach the loaded properties.
        Map<String, String> configuration = new HashMap<>();

        for (String key : this.properties.stringPropertyNames()) {
            configuration.put(key, this.properties.getProperty(key));
        }

        return configuration;
    }

    @Override
    public void storeKey(String key, String value) throws SerializeException {
        throw new NotImplementedException("storeKey");
    }

    @Override
    public String queryKey(String key) throws SerializeException {
        // Returns null when the key was not in the loaded stream.
        return this.properties.getProperty(key);
    }

    @Override
    public void storeProvisioningProblem(String configurationId, String message) throws SerializeException {
    }

    @Override
    public void updateProvisioningProblems() throws SerializeException {
    }

    @Override
    public List<ProvisioningProblem> queryNewProvisioningProblems() throws SerializeException {
        return null;
    }

    @Override
    public void setInitializationMode(boolean initMode) {
        throw new NotImplementedException("setInitializationMode");
    }

    @Override
    public void shutdown() {
    }

    public void save(File file) {
        throw new NotImplementedException("save");
    }

    @Override
    public void clearProvisioningEntries() throws SerializeException {
    }

    @Override
    public void clearProvisioningVPNFiles() throws SerializeException {
    }

}
