/*
 * Defines the storage contract the admin platform works against. It covers a queue of backend
 * tasks (insert, fetch the next one, close one with a status, list all, look one up by id), a flat
 * string key/value configuration, and provisioning problem records and provisioning entries.
 * Extending Shutdownable lets implementations be released at shutdown.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.esl.admin.platform.ProvisioningProblem;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.xml.SerializeException;

import java.util.List;
import java.util.Map;

public interface PlatformStorage extends Shutdownable {

    long insertTask(BackendTaskInfo taskInfo) throws SerializeException;

    BackendTaskInfo queryNextTask() throws SerializeException;

    void closeTask(long id, BackendTaskStatus status) throws SerializeException;

    List<BackendTaskInfo> queryTasks() throws SerializeException;

    BackendTaskInfo queryTask(long id) throws SerializeException;

    /**
     * Returns every configuration key with its value. In this package the in-memory implementation
     * hands back its live map, while the stream-based one returns a fresh copy.
     */
    Map<String, String> queryConfiguration() throws SerializeException;

    void storeKey(String key, String value) throws SerializeException;

    String queryKey(String key) throws SerializeException;

    void storeProvisioningProblem(String configurationId, String message) throws SerializeException;

    void updateProvisioningProblems() throws SerializeException;

    List<ProvisioningProblem> queryNewProvisioningProblems() throws SerializeException;

    void clearProvisioningEntries() throws SerializeException;

    void clearProvisioningVPNFiles() throws SerializeException;

    void setInitializationMode(boolean initMode);

}
