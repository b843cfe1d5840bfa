package at.draverel.esl.tasks;

import java.util.Map;

/**
 * This source returns additional information for the tasks, for example a store ID.
 */
public interface EnvironmentSource {

    /**
     * @return The additional information for the tasks.
     */
    Map<String, String> getEnvironment();

}
