/*
 * Checks labels against counter conditions. For each label it queues one counter query per
 * condition key and bundles every query into a single conditional update. Each finished query is
 * then judged by whether its counter value meets any condition: createTasks builds the
 * QueryCounterTask list, and evaluateUpdate hands each condition to isValidForCondition. The label
 * filter given to the constructor is returned as is, and the two-argument constructor leaves it
 * null.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.QueryCounterTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ConditionalLabelConfigurationUpdate;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.QueryCounterUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CounterLabelUpdate extends ConditionalLabelUpdate<LabelCounter> {

	private final LabelFilter labelFilter;

	public CounterLabelUpdate(Collection<LabelUpdateCondition<LabelCounter>> conditions, boolean proceedIfFailed) {
		this(conditions, null, proceedIfFailed);
	}

	public CounterLabelUpdate(Collection<LabelUpdateCondition<LabelCounter>> conditions, LabelFilter labelFilter,
			boolean proceedIfFailed) {
		super(conditions, proceedIfFailed);
		this.labelFilter = labelFilter;
	}

	@Override
	public LabelFilter getLabelFilter() {
		return labelFilter;
	}

	@Override
	protected Collection<ExecutableUpdate> createTasks(Collection<LabelId> labels, SimpleESLServerProcessing processing) {
		// Collects one counter per condition, in condition order, so a counter named by two
		// conditions appears twice.
		List<LabelCounter> counters = new ArrayList<LabelCounter>();
		Collection<Task> tasks = new ArrayList<Task>();

		for (LabelUpdateCondition<LabelCounter> condition : getConditions()) {
			counters.add(condition.getKey());
		}

		for (LabelId label : labels) {
			for (LabelCounter counter : counters) {
				// The third argument is the counter's position from indexOf, which finds the first
				// occurrence, so with counters [A, B, A] both A tasks get 0; two labels and three
				// counters give six tasks.
				tasks.add(new QueryCounterTask(label, TaskPriority.DEFAULT, counters.indexOf(counter), true, Collections.singleton(counter)));
			}
		}

		Collection<ExecutableUpdate> updates = new ArrayList<ExecutableUpdate>();
		// Every task for every label goes into this one update, which is given this object
		// together with the toString description and the proceed flag.
		updates.add(new ConditionalLabelConfigurationUpdate(this, toString(), tasks, IsProceedIfFailed()));

		return updates;
	}

	@Override
	public LabelUpdateResult evaluateUpdate(Task task, ExternalUpdateTask updateTask) {
		// Conditions combine as OR. The first condition that holds returns a passing result, and
		// if none holds, or there are no conditions at all, this fixed FAILED result is returned.
		LabelUpdateResult failResult = new LabelUpdateResult(task, updateTask, LabelUpdateStatus.FAILED, "Value is not valid for condition");
		for (LabelUpdateCondition<LabelCounter> condition : getConditions()) {
			if (isValidForCondition(updateTask, condition)) {
				// The passing result takes its status from the update task itself through
				// createResult.
				return LabelUpdateResult.createResult(task, updateTask);
			}
		}

		return failResult;
	}

	@Override
	protected boolean isValidForCondition(ExternalUpdateTask updateTask, LabelUpdateCondition<LabelCounter> condition) {
		// A failed task, or one that is not a counter query, never meets a condition.
		if (updateTask.isSuccessful() && updateTask instanceof QueryCounterUpdateTask) {
			QueryCounterUpdateTask counterTask = (QueryCounterUpdateTask) updateTask;
			for (LabelCounter counter : counterTask.getCounters()) {
				Integer counterValue = counterTask.getCounterValue(counter);
				// Counters match by reference, and only the first counter that is the condition
				// key decides, whether its value is valid or not.
				if (condition.getKey() == counter) {
					if (condition.isValid(counterValue)) {
						return true;
					} else {
						return false;
					}
				}
			}
		}

		// Reached when the task is unsuccessful or holds no counter equal to the condition key.
		return false;
	}
}
