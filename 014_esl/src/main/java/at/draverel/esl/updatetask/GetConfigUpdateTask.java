/*
 * A command task that holds an ordered list of label config entries and a parallel list of their
 * values. Entries at the same index belong together. Values start as null when built from a
 * collection and are filled in later through setConfigValue.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class GetConfigUpdateTask extends CommandUpdateTask {

	/**
	 * Each list always has the same length as the other, because addConfig is the only place that
	 * grows them.
	 */
	private final ArrayList<LabelConfig> configs = new ArrayList<LabelConfig>();
	private final ArrayList<Integer> values = new ArrayList<Integer>();

	public GetConfigUpdateTask(final UUID id, final Address labelAddress, final TaskPriority priority, final Collection<LabelConfig> configs) {
		super(id, labelAddress, priority);

		for (final LabelConfig config : configs) {
			this.addConfig(config, null);
		}
	}

	public GetConfigUpdateTask(final UUID id, final Address labelAddress, final TaskPriority priority) {
		super(id, labelAddress, priority);
	}

	public List<LabelConfig> getConfigs() {
		return Collections.unmodifiableList(this.configs);
	}

	public int getConfigCount() {
		return this.configs.size();
	}

	/**
	 * Appends to both lists at the same index so that config and value stay paired. Duplicates are
	 * allowed, but the lookups below only reach the first one.
	 */
	public void addConfig(final LabelConfig config, final Integer value) {
		final int index = this.configs.size();
		this.configs.add(index, config);
		this.values.add(index, value);
	}

	/**
	 * indexOf matches with equals and returns the first hit. An absent config gives -1, and
	 * get(-1) throws IndexOutOfBoundsException.
	 */
	public Integer getConfigValue(final LabelConfig config) {
		final int index = this.configs.indexOf(config);
		return this.values.get(index);
	}

	/**
	 * Replaces the value of the first matching entry. An absent config throws, just as in
	 * getConfigValue.
	 */
	public void setConfigValue(final LabelConfig config, final int value) {
		final int index = this.configs.indexOf(config);
		this.values.set(index, value);
	}
}
