/*
 * Declares storage for backend tasks, configuration keys and provisioning problems, with shutdown
 * inherited from Shutdownable.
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

  /**
   * In HSQLDBPlatformStorage this marks the returned task as started and returns null when no task
   * is pending.
   */
  BackendTaskInfo queryNextTask() throws SerializeException;

  void closeTask(long id, BackendTaskStatus status) throws SerializeException;

  List<BackendTaskInfo> queryTasks() throws SerializeException;

  BackendTaskInfo queryTask(long id) throws SerializeException;

  Map<String, String> queryConfiguration() throws SerializeException;

  void storeKey(String key, String value) throws SerializeException;

  String queryKey(String key) throws SerializeException;

  void storeProvisioningProblem(String configurationId, String message) throws SerializeException;

  void updateProvisioningProblems() throws SerializeException;

  List<ProvisioningProblem> queryNewProvisioningProblems() throws SerializeException;

  void clearProvisioningEntries() throws SerializeException;

  /**
   * In HSQLDBPlatformStorage, while this is enabled, storeKey only inserts missing keys and never
   * overwrites existing ones.
   */
  void setInitializationMode(boolean initMode);
}
