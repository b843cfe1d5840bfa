/*
 * Base for label updates whose task results are checked against a collection of conditions keyed
 * by the type T. generateTasks simply calls createTasks, and subclasses supply the task building,
 * the check for each condition and the overall evaluation. toString uses reflection to get the
 * name of T for its text.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.updatetask.ExternalUpdateTask;

import java.lang.reflect.ParameterizedType;
import java.util.Collection;

public abstract class ConditionalLabelUpdate<T> extends AbstractLabelUpdate {

    private final Collection<LabelUpdateCondition<T>> conditions;

    public ConditionalLabelUpdate(Collection<LabelUpdateCondition<T>> conditions, boolean proceedIfFailed) {
        super(proceedIfFailed);
        this.conditions = conditions;
    }

    @Override
    public Collection<ExecutableUpdate> generateTasks(Collection<LabelId> labels,
                                                      SimpleESLServerProcessing processing) {
        return createTasks(labels, processing);
    }

    protected abstract Collection<ExecutableUpdate> createTasks(Collection<LabelId> labels,
                                                                SimpleESLServerProcessing processing);

    public abstract LabelUpdateResult evaluateUpdate(Task task, ExternalUpdateTask updateTask);

    public Collection<LabelUpdateCondition<T>> getConditions() {
        return conditions;
    }

    @Override
    public String toString() {
        // A type argument whose simple name is LabelErrors gets fixed text instead of the count.
        if (getGenericName().equals("LabelErrors")) {
            return "Checking label errors";
        } else {
            // For example, ConfigLabelUpdate with 2 conditions gives "Checking 2 LabelConfig(s)".
            return String.format("Checking %d %s(s)", getConditions().size(), getGenericName());
        }
    }

    /**
     * Reads the first type argument of the runtime class's direct superclass. The runtime class
     * must extend this class directly with a concrete class as that argument;
     * ConditionalFirmwareLabelUpdate overrides toString and never calls this.
     */
    private String getGenericName() {
        @SuppressWarnings("unchecked")
        Class<T> clazz =
                (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return clazz.getSimpleName();
    }

    protected abstract boolean isValidForCondition(ExternalUpdateTask updateTask, LabelUpdateCondition<T> condition);


}
