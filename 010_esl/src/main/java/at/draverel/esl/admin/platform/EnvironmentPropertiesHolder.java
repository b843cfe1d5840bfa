/*
 * Holds an EnvironmentProperties snapshot per instance that update replaces with a freshly built
 * one. The volatile field lets readers on other threads see the newest snapshot.
 */
package at.draverel.esl.admin.platform;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

public class EnvironmentPropertiesHolder {

  private static ESLLogger logger = ESLLogger.getLogger(EnvironmentPropertiesHolder.class);

  private volatile EnvironmentProperties environmentProperties;

  /**
   * A failure here propagates, so a constructed holder always starts with a snapshot.
   */
  public EnvironmentPropertiesHolder() throws InitializationException {
    environmentProperties = new EnvironmentProperties(false);
  }

  public void update() {
    try {
      logger.debug("Updating environment properties");
      // The field is assigned only on success, so a failed rebuild keeps the previous snapshot.
      environmentProperties = new EnvironmentProperties(false);
    } catch (InitializationException exc) {
      logger.warn("Failed to load environment properties");
      logger.logExceptionIfDebugEnabled(exc);
    }
  }

  public EnvironmentProperties get() {
    return environmentProperties;
  }
}
