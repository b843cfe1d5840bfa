/*
 * Task listing sensors to query at a destination, pairing each sensor with a raw Integer reading
 * kept at the same index in a parallel list. Sensors are appended with an optional reading, and
 * readings are then read or written by locating the sensor through equals.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class QuerySensorUpdateTask extends ExternalCommandUpdateTask
{
	/**
	 * sensors and rawValues must stay the same length; addSensor is the only method that grows
	 * them.
	 */
	private final ArrayList<LabelSensor> sensors;
	private final ArrayList<Integer> rawValues;

	public QuerySensorUpdateTask(final UUID taskId, final Address destination, final TaskPriority priority, final Collection<LabelSensor> sensors)
	{
		super(taskId, destination, priority);
		this.sensors = new ArrayList<>();
		rawValues = new ArrayList<>();

		for (LabelSensor sensor : sensors)
		{
			addSensor(sensor, null);
		}
	}

	public QuerySensorUpdateTask(final UUID taskId, final Address destination, final TaskPriority priority)
	{
		super(taskId, destination, priority);
		this.sensors = new ArrayList<>();
		rawValues = new ArrayList<>();
	}

	public List<LabelSensor> getSensors()
	{
		return Collections.unmodifiableList(sensors);
	}

	public int getSensorCount()
	{
		return sensors.size();
	}

	public void addSensor(final LabelSensor sensor, final Integer value)
	{
		final int index = sensors.size();
		sensors.add(index, sensor);
		rawValues.add(index, value);
	}

	public Integer getSensorValue(final LabelSensor sensor)
	{
		final int index = sensors.indexOf(sensor);
		// An unknown sensor gives index -1, so get throws IndexOutOfBoundsException; a sensor
		// added without a reading returns null.
		return rawValues.get(index);
	}

	public void setSensorValue(final LabelSensor sensor, final int rawValue)
	{
		final int index = sensors.indexOf(sensor);
		// For a sensor added twice, indexOf finds the first copy, so only that slot is
		// overwritten.
		rawValues.set(index, rawValue);
	}
}
