/*
 * Caches one process-wide EnvironmentProperties in an atomic reference. getProperties builds it on
 * first use, and setProperties replaces it or clears it with null.
 */
package at.draverel.esl.admin.platform;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.util.concurrent.atomic.AtomicReference;

public class EnvironmentPropertiesHelper {

  private static final ESLLogger logger = ESLLogger.getLogger(EnvironmentPropertiesHelper.class);

  //Caches the current EnvironmentProperties once loaded
  private static AtomicReference<EnvironmentProperties> propertiesRef = new AtomicReference<>(null);

  public static EnvironmentProperties getProperties() {
    EnvironmentProperties env = propertiesRef.get();
    if (env == null) {
      try {
        // Passing false skips hostname lookup, so the hostname is "localhost".
        env = new EnvironmentProperties(false);
      } catch (InitializationException e) {
        logger.logExceptionIfDebugEnabled(e);
      }

      // A failed build is only logged at debug level. Null is returned and nothing is cached, so
      // the next call tries again.
      if (env != null) {
        propertiesRef.set(env);
      }
    }
    return env;
  }

  public static void setProperties(EnvironmentProperties newProperties) {
    propertiesRef.set(newProperties);
  }
}
