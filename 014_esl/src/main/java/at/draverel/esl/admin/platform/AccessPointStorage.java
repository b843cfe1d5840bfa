/*
 * Persistence contract for backend tasks and for string key/value settings. Every operation may
 * throw SerializeException, and storage can be shut down through Shutdownable.
 */
package at.draverel.esl.admin.platform;

import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.xml.SerializeException;

import java.util.List;
import java.util.Map;

public interface AccessPointStorage extends Shutdownable {

    public long insertTask(BackendTaskInfo info) throws SerializeException;

    public BackendTaskInfo queryNextTask() throws SerializeException;

    /**
     * Records the given status for the task whose id is passed.
     */
    public void closeTask(long taskId, BackendTaskStatus status) throws SerializeException;

    public List<BackendTaskInfo> queryTasks() throws SerializeException;

    public BackendTaskInfo queryTask(long taskId) throws SerializeException;

    /**
     * Returns the stored settings as one map of string keys to string values. storeKey and
     * queryKey handle single entries.
     */
    public Map<String, String> queryConfiguration() throws SerializeException;

    public void storeKey(String key, String value) throws SerializeException;

    public String queryKey(String key) throws SerializeException;
}
