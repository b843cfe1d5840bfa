/*
 * Wraps a PlatformStorage to save, list and retire provisioning problems. Each call is
 * synchronized on this wrapper, so calls through one instance run one at a time; retiring stamps
 * problems rather than deleting them.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.ProvisioningProblem;
import at.draverel.toolkit.xml.SerializeException;

import java.util.List;

public class ProvisioningConfigurationProblemStorage {

  private final PlatformStorage storage;

  public ProvisioningConfigurationProblemStorage(PlatformStorage storage) {
    this.storage = storage;
  }

  public synchronized void save(String configurationId, String message) throws SerializeException {
    storage.storeProvisioningProblem(configurationId, message);
  }

  public synchronized List<ProvisioningProblem> loadNewProvisioningProblems() throws SerializeException {
    return storage.queryNewProvisioningProblems();
  }

  public synchronized void clearProblems() throws SerializeException {
    storage.updateProvisioningProblems();
  }

}
