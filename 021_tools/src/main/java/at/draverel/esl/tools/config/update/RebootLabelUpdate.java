/*
 * Reboots each given label. It creates one RebootTask per label and puts them all in one
 * LabelConfigurationUpdate described as "Reboot label", carrying the proceed-if-failed flag.
 * getLabelFilter returns null.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.RebootTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.tools.config.wizard.LabelConfigurationUpdate;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;

public class RebootLabelUpdate extends AbstractLabelUpdate {

	public RebootLabelUpdate(boolean proceedIfFailed) {
		super(proceedIfFailed);
	}

	@Override
	public Collection<ExecutableUpdate> generateTasks(Collection<LabelId> labels, SimpleESLServerProcessing processing) {
		Collection<Task> tasks = new ArrayList<Task>();
		for (LabelId label : labels) {
			// Every task uses the default priority, with 0 and false as its third and fourth
			// arguments.
			tasks.add(new RebootTask(label, TaskPriority.DEFAULT, 0, false));
		}

		Collection<ExecutableUpdate> updates = new ArrayList<ExecutableUpdate>();
		// An empty label collection still yields one update, holding no tasks.
		updates.add(new LabelConfigurationUpdate(toString(), tasks, IsProceedIfFailed()));

		return updates;
	}

	@Override
	public LabelFilter getLabelFilter() {
		return null;
	}

	@Override
	public String toString() {
		return "Reboot label";
	}
}
