/*
 * Wraps another conditional update to check conditions before a firmware update. createTasks takes
 * the inner update's tasks, keeps one task per label, and regroups them under this wrapper.
 * evaluateUpdate tells the shared ConditionalFirmwareUpdateConfiguration whether a condition
 * matched and then returns the inner update's own result. setConfiguration must be called before
 * evaluateUpdate, because evaluateUpdate uses the configuration without checking it.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.ConditionalFirmwareUpdateConfiguration;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ConditionalLabelConfigurationUpdate;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.updatetask.ExternalUpdateTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ConditionalFirmwareLabelUpdate<T> extends ConditionalLabelUpdate<T> {

    private final ConditionalLabelUpdate<T> innerUpdate;
    /**
     * Not final and not set by the constructor; setConfiguration provides it later.
     */
    private ConditionalFirmwareUpdateConfiguration<T> updateConfiguration;

    public ConditionalFirmwareLabelUpdate(ConditionalLabelUpdate<T> innerUpdate) {
        // The conditions and the proceed-if-failed flag are taken from the inner update, so
        // getConditions returns the inner collection.
        super(innerUpdate.getConditions(), innerUpdate.IsProceedIfFailed());
        this.innerUpdate = innerUpdate;
    }

    @Override
    public LabelFilter getLabelFilter() {
        return null;
    }

    @Override
    protected Collection<ExecutableUpdate> createTasks(Collection<LabelId> labels,
                                                       SimpleESLServerProcessing processing) {
        Collection<ExecutableUpdate> updates = innerUpdate.createTasks(labels, processing);
        Collection<ExecutableUpdate> netUpdates = new ArrayList<ExecutableUpdate>();
        for (ExecutableUpdate executableUpdate : updates) {
            // This relies on the inner update producing only ConditionalLabelConfigurationUpdate
            // instances.
            ConditionalLabelConfigurationUpdate condUpdate = (ConditionalLabelConfigurationUpdate) executableUpdate;
            // Keyed by label, so a later task for the same label replaces an earlier one. For
            // example, ConfigLabelUpdate with 3 conditions makes 3 tasks per label, and only the
            // last one is kept.
            Map<LabelId, Task> tasks = new HashMap<LabelId, Task>();
            for (Task task : condUpdate.getAllTasks()) {
                tasks.put(task.getLabelId(), task);
            }

            // This wrapper, not the inner update, is passed as the owning update, and the inner
            // update's proceed-if-failed flag is kept.
            netUpdates.add(new ConditionalLabelConfigurationUpdate(this, String.format(
                    "Checking %d Conditions for Firmware Update", innerUpdate.getConditions().size()), tasks.values(),
                    condUpdate.isProceedIfFailed()));
        }
        return netUpdates;
    }

    @Override
    public LabelUpdateResult evaluateUpdate(Task task, ExternalUpdateTask updateTask) {
        boolean valid = false;
        for (LabelUpdateCondition<T> condition : innerUpdate.getConditions()) {
            // Only the first matching condition is reported; break stops the search.
            if (innerUpdate.isValidForCondition(updateTask, condition)) {
                updateConfiguration.conditionValidFor(task, updateTask, condition);
                valid = true;
                break;
            }
        }
        if (!valid) {
            // This is reported once, when no condition of the inner update matched.
            updateConfiguration.conditionInValidFor(task, updateTask);
        }
        // Reporting to the configuration does not change the result; the inner update decides it.
        return innerUpdate.evaluateUpdate(task, updateTask);
    }

    public void setConfiguration(ConditionalFirmwareUpdateConfiguration<T> updateConfiguration) {
        this.updateConfiguration = updateConfiguration;
    }

    @Override
    protected boolean isValidForCondition(ExternalUpdateTask updateTask, LabelUpdateCondition<T> condition) {
        // Always false; evaluateUpdate calls the inner update's check instead.
        return false;
    }

    @Override
    public String toString() {
        return String.format("Checking %d Conditions for Firmware Update", getConditions().size());
    }
}
