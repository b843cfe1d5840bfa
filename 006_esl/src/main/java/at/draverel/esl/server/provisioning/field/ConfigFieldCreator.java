package at.draverel.esl.server.provisioning.field;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creator class for config fields.<br>
 * Each creator gets its own group identificator, so all fields created
 * by the same creator belong to the same group.
 *
 */
public class ConfigFieldCreator {
    /**
     * Group ids start at 0 and are unique across all creators in the process, even under
     * concurrent creation.
     */
    private static final AtomicInteger newGroupIdentificator = new AtomicInteger(0);
    private final int groupIdentificator;

    public ConfigFieldCreator() {
        // Each creator takes the next id once, so the id depends on creation order.
        this.groupIdentificator = newGroupIdentificator.getAndIncrement();
    }

    public ConfigField createField(final String fieldName, final ConfigFieldType type) {
        return new ConfigField(this.groupIdentificator, fieldName, type);
    }
}
