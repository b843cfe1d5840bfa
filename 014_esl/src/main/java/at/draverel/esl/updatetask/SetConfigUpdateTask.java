/*
 * Command task carrying configuration entries to write to the addressed label, with each config at
 * the same index as its value in two parallel lists. A map passed to the constructor is copied
 * entry by entry, so list order follows that map's iteration order.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SetConfigUpdateTask extends CommandUpdateTask {
    /**
     * Index-aligned with values, and addConfig appends to both lists at the same index.
     */
    private final ArrayList<LabelConfig> configs;
    private final ArrayList<Integer> values;

    public SetConfigUpdateTask(final UUID taskId, final Address address, final TaskPriority priority, final Map<LabelConfig, Integer> configs) {
        super(taskId, address, priority);
        this.configs = new ArrayList<LabelConfig>();
        values = new ArrayList<Integer>();
        for (final Map.Entry<LabelConfig, Integer> config : configs.entrySet()) {
            addConfig(config.getKey(), config.getValue());
        }
    }

    public SetConfigUpdateTask(final UUID taskId, final Address address, final TaskPriority priority) {
        super(taskId, address, priority);
        configs = new ArrayList<LabelConfig>();
        values = new ArrayList<Integer>();
    }

    public List<LabelConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }

    public int getConfigCount() {
        return configs.size();
    }

    public void addConfig(final LabelConfig config, final Integer value) {
        final int index = configs.size();
        configs.add(index, config);
        values.add(index, value);
    }

    public int getConfigValue(final LabelConfig config) {
        final int index = configs.indexOf(config);
        return values.get(index);
    }

    /**
     * Overwrites the value of the first equal config only. A config that was never added gives
     * index -1, and List.set then throws IndexOutOfBoundsException.
     */
    public void setConfigValue(final LabelConfig config, final int value) {
        final int index = configs.indexOf(config);
        values.set(index, value);
    }
}
