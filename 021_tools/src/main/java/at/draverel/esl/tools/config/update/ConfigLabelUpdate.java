/*
 * Reads configuration values from labels and checks them against conditions keyed by LabelConfig.
 * createTasks makes one GetConfigTask for each label and condition key, grouped in one
 * ConditionalLabelConfigurationUpdate. evaluateUpdate passes a returned task if any condition
 * accepts the value read for that condition's key.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.GetConfigTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ConditionalLabelConfigurationUpdate;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.GetConfigUpdateTask;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ConfigLabelUpdate extends ConditionalLabelUpdate<LabelConfig> {

    public ConfigLabelUpdate(Collection<LabelUpdateCondition<LabelConfig>> conditions, boolean proceedIfFailed) {
        super(conditions, proceedIfFailed);
    }

    @Override
    public LabelFilter getLabelFilter() {
        // No filtering is needed
        return null;
    }

    @Override
    protected Collection<ExecutableUpdate> createTasks(Collection<LabelId> labels,
                                                       SimpleESLServerProcessing processing) {
        // One key per condition, in the order the conditions are iterated; duplicate keys stay in
        // the list.
        List<LabelConfig> configs = new ArrayList<LabelConfig>();
        Collection<Task> tasks = new ArrayList<Task>();
        for (LabelUpdateCondition<LabelConfig> condition : getConditions()) {
            configs.add(condition.getKey());
        }

        for (LabelId labelId : labels) {
            for (LabelConfig labelConfig : configs) {
                // The third argument is the key's position found by indexOf, which returns the
                // first match. For example, keys [A, B, A] give 0, 1, 0, and 2 labels with these
                // keys give 6 tasks.
                tasks.add(new GetConfigTask(labelId, TaskPriority.DEFAULT, configs.indexOf(labelConfig), true, Collections
                        .<LabelConfig> singleton(labelConfig)));
            }
        }

        Collection<ExecutableUpdate> updates = new ArrayList<ExecutableUpdate>();
        updates.add(new ConditionalLabelConfigurationUpdate(this, toString(), tasks, IsProceedIfFailed()));
        return updates;
    }

    @Override
    public LabelUpdateResult evaluateUpdate(Task task, ExternalUpdateTask updateTask) {

        LabelUpdateResult failResult =
                new LabelUpdateResult(task, updateTask, LabelUpdateStatus.FAILED, "Value is not valid for condition");
        for (LabelUpdateCondition<LabelConfig> condition : getConditions()) {
            if (isValidForCondition(updateTask, condition)) {
                // The first condition that validates the task decides success; later ones are not
                // checked.
                return LabelUpdateResult.createResult(task, updateTask);
            }
        }
        return failResult;

    }

    @Override
    protected boolean isValidForCondition(ExternalUpdateTask updateTask, LabelUpdateCondition<LabelConfig> condition) {
        // An unsuccessful task, or one that is not a GetConfigUpdateTask, fails every condition.
        if (updateTask.isSuccessful() && updateTask instanceof GetConfigUpdateTask) {
            GetConfigUpdateTask configTask = (GetConfigUpdateTask) updateTask;
            for (LabelConfig labelConfig : configTask.getConfigs()) {
                Integer value = configTask.getConfigValue(labelConfig);
                // Keys are compared by identity. The first entry with the condition's key decides
                // the outcome, and if the task has no entry for that key the method returns false.
                if (condition.getKey() == labelConfig) {
                    if (condition.isValid(value)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

}
