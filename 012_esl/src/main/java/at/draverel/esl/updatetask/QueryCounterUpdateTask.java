/*
 * Task listing counters to query at a destination, with one Integer value slot per counter kept at
 * the same index in a parallel list. Counters are appended with an optional value, and values are
 * later read or written by finding the counter through equals.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class QueryCounterUpdateTask extends ExternalCommandUpdateTask
{
	/**
	 * counters and values must stay the same length; addCounter is the only place where either
	 * list grows.
	 */
	private final ArrayList<LabelCounter> counters;
	private final ArrayList<Integer> values;

	public QueryCounterUpdateTask(final UUID taskId, final Address destination, final TaskPriority priority, final Collection<LabelCounter> counters)
	{
		super(taskId, destination, priority);
		this.counters = new ArrayList<>();
		values = new ArrayList<>();

		for (LabelCounter counter : counters)
		{
			addCounter(counter, null);
		}
	}

	public QueryCounterUpdateTask(final UUID taskId, final Address destination, final TaskPriority priority)
	{
		super(taskId, destination, priority);
		this.counters = new ArrayList<>();
		values = new ArrayList<>();
	}

	public List<LabelCounter> getCounters()
	{
		return Collections.unmodifiableList(counters);
	}

	public int getSensorCount()
	{
		return counters.size();
	}

	public void addCounter(final LabelCounter counter, final Integer value)
	{
		final int index = counters.size();
		counters.add(index, counter);
		values.add(index, value);
	}

	/**
	 * indexOf finds the first equal counter. An unknown counter gives -1, and get(-1) throws
	 * IndexOutOfBoundsException. The result is null until a value has been set.
	 */
	public Integer getCounterValue(final LabelCounter counter)
	{
		final int index = counters.indexOf(counter);
		return values.get(index);
	}

	public void setCounterValue(final LabelCounter counter, final int value)
	{
		final int index = counters.indexOf(counter);
		// As with reading, an unknown counter throws IndexOutOfBoundsException, and for a counter
		// added twice only the first slot changes.
		values.set(index, value);
	}
}
