/*
 * Asks each given label to run a channel scan, on all channels or not. It creates one
 * ForceChannelScanTask per label and wraps them all in one LabelConfigurationUpdate described by
 * toString. getLabelFilter returns null.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.ForceChannelScanTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.tools.config.wizard.LabelConfigurationUpdate;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;

public class ForceChannelScanLabelUpdate extends AbstractLabelUpdate {

	private final boolean scanAllChannels;

	public ForceChannelScanLabelUpdate(boolean scanAllChannels, boolean proceedIfFailed) {
		super(proceedIfFailed);
		this.scanAllChannels = scanAllChannels;
	}

	@Override
	public Collection<ExecutableUpdate> generateTasks(Collection<LabelId> labels, SimpleESLServerProcessing processing) {
		Collection<Task> tasks = new ArrayList<Task>();
		for (LabelId label : labels) {
			// Each task carries the same scanAllChannels flag. An empty label collection still
			// yields one update, holding no tasks.
			tasks.add(new ForceChannelScanTask(label, TaskPriority.DEFAULT, 0, false, scanAllChannels));
		}

		Collection<ExecutableUpdate> updates = new ArrayList<ExecutableUpdate>();
		// The description comes from toString, for example "Force channel scan (all channels:
		// true)".
		updates.add(new LabelConfigurationUpdate(toString(), tasks, IsProceedIfFailed()));

		return updates;
	}

	public boolean isScanAllChannels() {
		return scanAllChannels;
	}

	@Override
	public LabelFilter getLabelFilter() {
		return null;
	}

	@Override
	public String toString() {
		return "Force channel scan (all channels: " + isScanAllChannels() + ")";
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		} else if (other == this) {
			return true;
		} else if (other instanceof ForceChannelScanLabelUpdate) {
			return true;
		} else {
			return false;
		}
	}
}
