package at.draverel.esl.tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a default environment source that returns a fixed map with a default store ID.
 */
public class DefaultEnvironmentSource implements EnvironmentSource {

    private static final Map<String, String> DEFAULT_ENVIRONMENT = new HashMap<>();

    static {
        DEFAULT_ENVIRONMENT.put("StoreId", "store-id");
    }

    @Override
    public Map<String, String> getEnvironment() {
        // Callers get a read-only view, so the shared static map cannot be changed through the
        // returned value.
        return Collections.unmodifiableMap(DEFAULT_ENVIRONMENT);
    }
}
