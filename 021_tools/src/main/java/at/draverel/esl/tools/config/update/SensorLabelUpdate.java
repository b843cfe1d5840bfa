/*
 * Reads label sensors and checks each reading against conditions keyed by sensor. createTasks
 * collects the key sensor of every condition and creates one query task per label and sensor.
 * These tasks go into one ConditionalLabelConfigurationUpdate that holds a reference to this
 * object. evaluateUpdate marks a finished query as passed when any condition accepts its reading,
 * and as failed otherwise.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.QuerySensorTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ConditionalLabelConfigurationUpdate;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.LabelSensor;
import at.draverel.esl.updatetask.QuerySensorUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SensorLabelUpdate extends ConditionalLabelUpdate<LabelSensor>
{
    public SensorLabelUpdate(final Collection<LabelUpdateCondition<LabelSensor>> conditions, final boolean proceedIfFailed)
    {
        super(conditions, proceedIfFailed);
    }

    @Override
    public LabelFilter getLabelFilter()
    {
        return null;
    }

    @Override
    protected Collection<ExecutableUpdate> createTasks(final Collection<LabelId> labels, final SimpleESLServerProcessing processing)
    {
        final List<LabelSensor> sensors = new ArrayList<>();
        final Collection<Task> tasks = new ArrayList<>();
        for (final LabelUpdateCondition<LabelSensor> condition : getConditions())
        {
            // A sensor that is the key of several conditions is added once per condition, so it is
            // queried several times per label.
            sensors.add(condition.getKey());
        }
        for (final LabelId label : labels)
        {
            for (final LabelSensor sensor : sensors)
            {
                // indexOf gives the sensor's first position. With sensors [A, B] and labels L1, L2
                // the four tasks are L1/A at 0, L1/B at 1, L2/A at 0, L2/B at 1. Each task queries
                // only its one sensor.
                tasks.add(new QuerySensorTask(label, TaskPriority.DEFAULT, sensors.indexOf(sensor), true, Collections.singleton(sensor)));
            }
        }
        final Collection<ExecutableUpdate> updates = new ArrayList<>();
        updates.add(new ConditionalLabelConfigurationUpdate(this, toString(), tasks, IsProceedIfFailed()));
        return updates;
    }

    @Override
    public LabelUpdateResult evaluateUpdate(final Task task, final ExternalUpdateTask updateTask)
    {
        // Returned when no condition matches, which includes the case of no conditions at all.
        final LabelUpdateResult failResult = new LabelUpdateResult(task, updateTask, LabelUpdateStatus.FAILED, "Value is not valid for condition");
        for (final LabelUpdateCondition<LabelSensor> condition : getConditions())
        {
            // The first accepting condition decides, and the remaining conditions are not checked.
            if (isValidForCondition(updateTask, condition))
            {
                return LabelUpdateResult.createResult(task, updateTask);
            }
        }
        return failResult;
    }

    @Override
    protected boolean isValidForCondition(final ExternalUpdateTask updateTask, final LabelUpdateCondition<LabelSensor> condition)
    {
        // Failed tasks and tasks of any other type never satisfy a condition.
        if (updateTask.isSuccessful() && updateTask instanceof QuerySensorUpdateTask)
        {
            final QuerySensorUpdateTask sensorTask = (QuerySensorUpdateTask) updateTask;
            for (final LabelSensor sensor : sensorTask.getSensors())
            {
                final Integer sensorValue = sensorTask.getSensorValue(sensor);
                // Sensors are compared by identity. Only the first listed sensor equal to the
                // condition's key decides the result, and a task that did not query that sensor
                // gives false.
                if (condition.getKey() == sensor)
                {
                    if (condition.isValid(sensorValue))
                    {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }
}
