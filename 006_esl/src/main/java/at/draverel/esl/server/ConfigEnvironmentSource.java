/*
 * Exposes a one-entry environment map with the store id, read from Config once at construction.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.tasks.EnvironmentSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConfigEnvironmentSource implements EnvironmentSource {

    private final Map<String, String> environment = new HashMap<String, String>();

    public ConfigEnvironmentSource() {
        environment.put("StoreId", Config.getStoreId());
    }

    public Map<String, String> getEnvironment() {
        // Callers get a read-only view, so writes through it throw UnsupportedOperationException.
        return Collections.unmodifiableMap(environment);
    }
}
