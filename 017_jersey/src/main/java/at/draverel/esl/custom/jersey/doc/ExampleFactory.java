/*
 * Builds a sample object for a type by reflectively calling its public newExample method,
 * returning null and logging a warning when that fails.
 */
package at.draverel.esl.custom.jersey.doc;

import at.draverel.toolkit.log.ESLLogger;

import java.lang.reflect.Method;

public class ExampleFactory {

    static ESLLogger logger = ESLLogger.getLogger(ExampleFactory.class);

    public Object getExample(Class<?> type) {
        Object example = null;
        try {
            Method method = type.getMethod("newExample");
            // The null receiver means newExample must be static; otherwise invoke throws and the
            // generic catch handles it.
            example = method.invoke(null);
        } catch (NoSuchMethodException exc) {
            logger.warn("Missing example for type %s", type.getSimpleName());
        } catch (Exception exc) {
            logger.warn("Failed to get example for type %s", type.getSimpleName());
            logger.logException(exc);
        }
        return example;
    }
}
