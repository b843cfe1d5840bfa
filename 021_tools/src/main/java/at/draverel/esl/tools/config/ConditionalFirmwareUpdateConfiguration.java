/*
 * Maps label update conditions to firmware and connects them to a ConditionalFirmwareLabelUpdate.
 * The constructor registers this configuration with the update object. createTasks asks that
 * update for its tasks and appends one ConditionalFirmwareConfigurationUpdate. conditionValidFor
 * then feeds a label id and the firmware for a condition into that appended update, so createTasks
 * must run before it. Label filtering by type, range and version comes from the base class.
 */
package at.draverel.esl.tools.config;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.firmware.FirmwareLoader;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.update.ConditionalFirmwareLabelUpdate;
import at.draverel.esl.tools.config.update.LabelUpdateCondition;
import at.draverel.esl.tools.config.wizard.ConditionalFirmwareConfigurationUpdate;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.firmware.Firmware;
import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ConditionalFirmwareUpdateConfiguration<T> extends AbstractUpdateConfiguration {
	
	private final Map<LabelUpdateCondition<T>, Firmware> firmwares; 
	private final ConditionalFirmwareLabelUpdate<T> update;
	
	private ConditionalFirmwareConfigurationUpdate conditionalUpdate;

	public ConditionalFirmwareUpdateConfiguration(final Map<LabelUpdateCondition<T>, Firmware> firmwares, 
			final Collection<LabelType> validTypes, final Collection<Range<LabelId>> validRanges, 
			final RequiredVersion requiredVersion, final ConditionalFirmwareLabelUpdate<T> update) {
		super(validTypes, validRanges, requiredVersion);
		this.firmwares = firmwares;
		this.update = update;
		// Passing this out of the constructor lets the update call back into this configuration;
		// the fields above are already set at this point.
		this.update.setConfiguration(this);
	}

	@Override
    protected Collection<ExecutableUpdate> createTasks(final Collection<LabelId> labels, final SimpleESLServerProcessing processing) {
		// The collection returned by the update must support add, since the conditional update is
		// appended to it.
		final Collection<ExecutableUpdate> updates = this.update.generateTasks(labels, processing);
		// Each call replaces the stored conditional update, so later calls of conditionValidFor
		// feed only the most recent one.
		this.conditionalUpdate = new ConditionalFirmwareConfigurationUpdate("Conditional Firmware Update", false);
		updates.add(this.conditionalUpdate);
	    return updates;
    }

	public Map<LabelUpdateCondition<T>, Firmware> getFirmwares() {
	    return this.firmwares;
    }
	
	/**
	 * Returns the condition-firmware mapping without the generic type information.
	 */
	public Map<LabelUpdateCondition<?>, Firmware> getData() {
		// Builds a new map with the same entries on each call; changes to it do not reach
		// firmwares.
		final Map<LabelUpdateCondition<?>, Firmware> map = new HashMap<LabelUpdateCondition<?>, Firmware>();
		for (final Map.Entry<LabelUpdateCondition<T>, Firmware> entry : this.firmwares.entrySet()) {
			map.put(entry.getKey(), entry.getValue());
		}
		return map;
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append(String.format("Conditional Firmware Update with %d condition(s)", firmwares.size()));
		builder.append(super.toString());
		return builder.toString();
	}

	/**
	 * Loads each file path through one FirmwareLoader and returns a new map keyed by the same
	 * conditions. The firmwares field is left unchanged, and the first load failure aborts the
	 * whole call.
	 */
	public Map<LabelUpdateCondition<T>, Firmware> loadFirmware(final Map<LabelUpdateCondition<T>, String> conditionalFirmwares) throws SerializeException, InitializationException, IOException {
		final FirmwareLoader firmwareLoader = new FirmwareLoader();
		final Map<LabelUpdateCondition<T>, Firmware> firmwares = new HashMap<LabelUpdateCondition<T>, Firmware>();
		for (final Map.Entry<LabelUpdateCondition<T>, String> entry : conditionalFirmwares.entrySet()) {
			firmwares.put(entry.getKey(), firmwareLoader.loadFirmware(entry.getValue()));
		}
	    return firmwares;
    }
	
	public void conditionValidFor(final Task task, final ExternalUpdateTask updateTask, final LabelUpdateCondition<T> condition) {
		// The task and updateTask parameters are not used here; only the task's label id is passed
		// on.
		this.conditionalUpdate.updateTasks(task.getLabelId(), getFirmwareForCondition(condition));
	}
	
	public void conditionInValidFor(final Task task, final ExternalUpdateTask updateTask) {
		
	}

	private Firmware getFirmwareForCondition(final LabelUpdateCondition<T> condition) {
	    // Returns null when the condition is not a key of the map.
	    return this.firmwares.get(condition);
    }
}
