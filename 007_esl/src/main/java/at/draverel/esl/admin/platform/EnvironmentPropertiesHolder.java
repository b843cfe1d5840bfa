/*
 * Keeps one process-wide EnvironmentProperties in an atomic reference. It is created lazily on the
 * first read unless one was installed with setProperties, which can replace it at any time,
 * including with null.
 */
package at.draverel.esl.admin.platform;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.util.concurrent.atomic.AtomicReference;

public class EnvironmentPropertiesHolder {
    private static final ESLLogger logger = ESLLogger.getLogger(EnvironmentPropertiesHolder.class);

    private static AtomicReference<EnvironmentProperties> propertiesRef = new AtomicReference<>(null);

    public static EnvironmentProperties getProperties() {
        EnvironmentProperties env = propertiesRef.get();

        // If construction fails, the error is logged only at debug level and null is returned, so
        // each later call tries again to create the properties.
        if (env == null) {
            try {
                env = new EnvironmentProperties(false);
            } catch (InitializationException e) {
                logger.logExceptionIfDebugEnabled(e);
            }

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
