/*
 * Calibrates the temperature reading of labels to a target temperature in two steps. generateTasks
 * creates, per label, a query of the raw ADC temperature sensor and a SetTemperatureTask holding
 * this object. It places them in two consecutive updates and registers this object as an update
 * task listener with the processing. As queries succeed, updateTaskChanged stores each raw reading
 * by label. getOffset turns the stored reading and the target into an offset, falling back to -1
 * for a label whose reading has not arrived when it is called.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.UpdateTaskListener;
import at.draverel.esl.hardware.TemperatureSensorCalibration;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.QuerySensorTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.task.SetTemperatureTask;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.tools.config.wizard.LabelConfigurationUpdate;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.LabelSensor;
import at.draverel.esl.updatetask.QuerySensorUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SetTemperatureLabelUpdate extends AbstractLabelUpdate implements UpdateTaskListener
{
    private final double temperature;
    /**
     * Holds raw ADC readings per label, not computed offsets; written by updateTaskChanged and
     * read by getOffset.
     */
    private final Map<LabelId, Integer> offsets;

    public SetTemperatureLabelUpdate(final double temperature, final boolean proceedIfFailed)
    {
        super(proceedIfFailed);
        this.temperature = temperature;
        offsets = new HashMap<>();
    }

    @Override
    public Collection<ExecutableUpdate> generateTasks(final Collection<LabelId> labels, final SimpleESLServerProcessing processing)
    {
        final Collection<ExecutableUpdate> tasks = new ArrayList<>();
        final ArrayList<Task> querySensorTasks = new ArrayList<>();
        final ArrayList<Task> setConfigTasks = new ArrayList<>();
        for (final LabelId label : labels)
        {
            querySensorTasks.add(new QuerySensorTask(label, TaskPriority.DEFAULT, 0, false, Collections.singleton(LabelSensor.TEMPERATURE_RAW_ADC_SENSOR)));
            setConfigTasks.add(new SetTemperatureTask(label, TaskPriority.DEFAULT, 0, false, this));
        }
        // The query step always gets false for proceed-if-failed, whatever the constructor was
        // given; only the offset step uses the configured flag.
        tasks.add(new LabelConfigurationUpdate("Query temperature information", querySensorTasks, false));
        tasks.add(new LabelConfigurationUpdate("Set temperature offset", setConfigTasks, IsProceedIfFailed()));
        // Registration happens before the updates are returned, so results of the query tasks can
        // reach updateTaskChanged.
        processing.registerUpdateTaskListener(this);
        return tasks;
    }

    public int getOffset(final LabelId label)
    {
        // -1 when no raw ADC value was received for this label
        int rawADC;
        rawADC = offsets.containsKey(label) ? offsets.get(label) : -1;
        // The target temperature and the raw reading, or -1, are both handed to
        // TemperatureSensorCalibration, which does the actual computation.
        return TemperatureSensorCalibration.getOffset(temperature, rawADC);
    }

    @Override
    public void updateTaskAdded(final ExternalUpdateTask updateTask)
    {

    }

    @Override
    public void updateTaskChanged(final ExternalUpdateTask updateTask)
    {
        // Only successful queries are recorded; a failed query leaves any earlier reading for that
        // label in place.
        if (updateTask instanceof QuerySensorUpdateTask && updateTask.isSuccessful())
        {
            final QuerySensorUpdateTask querySensorTask = (QuerySensorUpdateTask) updateTask;
            // Only tasks that queried exactly the raw ADC temperature sensor count; queries for
            // other sensors or several sensors, such as those of other updates, are skipped.
            if (querySensorTask.getSensorCount() == 1 && querySensorTask.getSensors().get(0).equals(LabelSensor.TEMPERATURE_RAW_ADC_SENSOR))
            {
                // The label key is rebuilt from the task's address, and a later reading for the
                // same label replaces the earlier one.
                offsets.put(new LabelId(updateTask.getAddress()), querySensorTask.getSensorValue(querySensorTask.getSensors().get(0)));
            }
        }
    }

    @Override
    public void updateTaskRemoved(final ExternalUpdateTask updateTask)
    {

    }

    public double getTemperature()
    {
        return temperature;
    }

    @Override
    public String toString()
    {
        // Two decimals: a target of 21.5 gives "Set temperature to 21.50 °C".
        return String.format("Set temperature to %.2f \u00b0C", temperature);
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
        {
            return false;
        }
        if (other == this)
        {
            return true;
        }
        if (other instanceof SetTemperatureLabelUpdate)
        {
            final SetTemperatureLabelUpdate otherUpdate = (SetTemperatureLabelUpdate) other;
            // Plain == on doubles, so two NaN targets are only equal through the identity check
            // above; the proceed-if-failed flag is ignored.
            return otherUpdate.temperature == temperature;
        }
        return false;
    }

    @Override
    public LabelFilter getLabelFilter()
    {
        return null;
    }
}
