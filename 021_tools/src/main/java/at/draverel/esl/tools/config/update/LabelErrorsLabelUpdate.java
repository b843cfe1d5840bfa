/*
 * Pings each label and checks the error code the label reports against every condition.
 * createTasks registers this object as a label-info listener on the processing and queues one
 * PingTask per label in one conditional update. receivedLabelInfos stores the infos that arrive,
 * and evaluateUpdate later finds the info for the task's label and requires every condition to
 * hold. The infos are kept in a copy-on-write set, so evaluation can iterate while the listener
 * adds to it.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.processing.LabelInfoListener;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.PingTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ConditionalLabelConfigurationUpdate;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.type.LabelErrors;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LabelErrorsLabelUpdate extends ConditionalLabelUpdate<LabelErrors> implements LabelInfoListener {

	private final Set<LabelInfo> labelInfos = new CopyOnWriteArraySet<LabelInfo>();

	public LabelErrorsLabelUpdate(Collection<LabelUpdateCondition<LabelErrors>> conditions, boolean proceedIfFailed) {
		super(conditions, proceedIfFailed);
	}

	@Override
	public LabelFilter getLabelFilter() {
		return null;
	}

	@Override
	protected Collection<ExecutableUpdate> createTasks(Collection<LabelId> labels, SimpleESLServerProcessing processing) {
		// The listener is registered on every call to createTasks, before the pings are created.
		processing.registerLabelInfoListener(this);

		Collection<Task> tasks = new ArrayList<Task>();

		for (LabelId label : labels) {
			// These pings pass true as the fourth argument, whereas PingLabelUpdate passes false.
			tasks.add(new PingTask(label, TaskPriority.DEFAULT, 0, true));
		}

		Collection<ExecutableUpdate> updates = new ArrayList<ExecutableUpdate>();
		updates.add(new ConditionalLabelConfigurationUpdate(this, toString(), tasks, IsProceedIfFailed()));

		return updates;
	}

	@Override
	public LabelUpdateResult evaluateUpdate(Task task, ExternalUpdateTask updateTask) {
		// Infos accumulate and are not cleared here. Only the latest info per label is kept, and it
		// decides.
		for (LabelInfo labelInfo : labelInfos) {
			if (task.getLabelId().equals(labelInfo.getLabelId())) {
				// Conditions combine as AND, and the first one that fails gives a FAILED result
				// whose message names the error code, the operator and the condition value.
				for (LabelUpdateCondition<LabelErrors> condition : getConditions()) {
					if (!condition.isValid(labelInfo.getLabelErrors().getErrorCode())) {
						return new LabelUpdateResult(task, updateTask, LabelUpdateStatus.FAILED, String.format("Label error %d not %s %d", labelInfo.getLabelErrors().getErrorCode(),
								condition.getOperator().toString(), condition.getValue().intValue()));
					}
				}

				// Every condition held, or there were none, so the label passes.
				return new LabelUpdateResult(task, updateTask, LabelUpdateStatus.SUCCESSFUL, null);
			}
		}

		// No info for this label has been received, so the result fails with a generic message.
		return new LabelUpdateResult(task, updateTask, LabelUpdateStatus.FAILED, "Unknown error");
	}

	@Override
	public void receivedLabelInfos(Collection<LabelInfo> labelInfos) {
		// LabelInfo equality is by label, so removing first lets the fresh infos replace the old.
		this.labelInfos.removeAll(labelInfos);
		this.labelInfos.addAll(labelInfos);
	}

	@Override
	protected boolean isValidForCondition(ExternalUpdateTask updateTask, LabelUpdateCondition<LabelErrors> condition) {
		// Always false, since this class judges results in evaluateUpdate from the stored infos
		// instead.
		return false; // not needed here
	}
}
