/*
 * Command task holding an ordered list of label configs alongside a parallel list of values, each
 * value null until it is filled in.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class GetConfigUpdateTask extends ExternalCommandUpdateTask {
	private final ArrayList<LabelConfig> configs;
	private final ArrayList<Integer> values;

	public GetConfigUpdateTask(UUID taskId, Address address, TaskPriority priority, Collection<LabelConfig> configs) {
		super(taskId, address, priority);

		this.configs = new ArrayList<LabelConfig>();
		this.values = new ArrayList<Integer>();

		for (LabelConfig config : configs) {
			// Each config starts with a null value, to be set later through setConfigValue.
			addConfig(config, null);
		}
	}

	public GetConfigUpdateTask(UUID taskId, Address address, TaskPriority priority) {
		super(taskId, address, priority);

		this.configs = new ArrayList<LabelConfig>();
		this.values = new ArrayList<Integer>();
	}

	public List<LabelConfig> getConfigs() {
		return Collections.unmodifiableList(configs);
	}

	public int getConfigCount() {
		return configs.size();
	}

	public void addConfig(LabelConfig config, Integer value) {
		// Appending at the same index to both lists keeps configs and values aligned position by
		// position.
		int index = configs.size();
		configs.add(index, config);
		values.add(index, value);
	}

	public Integer getConfigValue(LabelConfig config) {
		// Lookup uses the first match, so with duplicate configs only the first value is
		// reachable. An absent config gives index -1, which makes get throw
		// IndexOutOfBoundsException.
		int index = configs.indexOf(config);
		return values.get(index);
	}

	public void setConfigValue(LabelConfig config, int value) {
		int index = configs.indexOf(config);
		values.set(index, value);
	}
}
