/*
 * Holds a command task that asks one label for sensor readings: an ordered list of sensors plus,
 * at the same index, one raw reading per sensor. Sensors come from the constructor collection,
 * where each starts with a null reading, or from addSensor. Readings are then read and written by
 * looking the sensor up.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class QuerySensorUpdateTask extends CommandUpdateTask {
    /**
     * Kept index-aligned with rawValues, and addSensor is the only method that appends to either
     * list.
     */
    private final ArrayList<LabelSensor> sensors;
    private final ArrayList<Integer> rawValues;

    public QuerySensorUpdateTask(final UUID taskId, final Address address, final TaskPriority priority, final Collection<LabelSensor> sensors) {
        super(taskId, address, priority);
        this.sensors = new ArrayList<LabelSensor>();
        rawValues = new ArrayList<Integer>();
        for (final LabelSensor sensor : sensors) {
            addSensor(sensor, null);
        }
    }

    public QuerySensorUpdateTask(final UUID taskId, final Address address, final TaskPriority priority) {
        super(taskId, address, priority);
        sensors = new ArrayList<LabelSensor>();
        rawValues = new ArrayList<Integer>();
    }

    public List<LabelSensor> getSensors() {
        return Collections.unmodifiableList(sensors);
    }

    public int getSensorCount() {
        return sensors.size();
    }

    public void addSensor(final LabelSensor sensor, final Integer rawValue) {
        final int index = sensors.size();
        sensors.add(index, sensor);
        rawValues.add(index, rawValue);
    }

    /**
     * Looks up the first equal sensor only. A sensor that was never added gives index -1, and
     * List.get then throws IndexOutOfBoundsException.
     */
    public Integer getSensorValue(final LabelSensor sensor) {
        final int index = sensors.indexOf(sensor);
        return rawValues.get(index);
    }

    public void setSensorValue(final LabelSensor sensor, final int rawValue) {
        final int index = sensors.indexOf(sensor);
        rawValues.set(index, rawValue);
    }
}
