/*
 * Holds an external command task that pairs label configs with integer values. The pairs sit in
 * two parallel lists, so entries keep the order they were added in, and values are looked up by
 * config.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SetConfigUpdateTask extends ExternalCommandUpdateTask {

    private final ArrayList<LabelConfig> configs;
    private final ArrayList<Integer> values;

    public SetConfigUpdateTask(UUID id, Address address, TaskPriority priority, Map<LabelConfig, Integer> configs) {
        super(id, address, priority);
        this.configs = new ArrayList<>();
        this.values = new ArrayList<>();

        for (Map.Entry<LabelConfig, Integer> config : configs.entrySet()) {
            addConfig(config.getKey(), config.getValue());
        }
    }

    public SetConfigUpdateTask(UUID id, Address address, TaskPriority priority) {
        super(id, address, priority);
        this.configs = new ArrayList<>();
        this.values = new ArrayList<>();
    }

    public List<LabelConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }

    public int getConfigCount() {
        return configs.size();
    }

    public void addConfig(LabelConfig config, Integer value) {
        // Both lists grow at the same index, so configs[i] always pairs with values[i]. A repeated
        // config adds a second entry rather than replacing the first one.
        int index = configs.size();
        configs.add(index, config);
        values.add(index, value);
    }

    public int getConfigValue(LabelConfig config) {
        // Finds only the first matching entry. A config that was never added gives index -1, and
        // the list access then throws IndexOutOfBoundsException.
        int index = configs.indexOf(config);
        return values.get(index);
    }

    public void setConfigValue(LabelConfig config, int value) {
        // Changes only the value of the first matching entry and leaves the config order as it is.
        int index = configs.indexOf(config);
        values.set(index, value);
    }
}
