/*
 * Task aimed at a destination address that can hold one Ping; it starts without one, and
 * hasPingInformation stays false until setPing stores a non-null Ping.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.Ping;

import java.util.UUID;

public class PingUpdateTask extends ExternalCommandUpdateTask
{
	private Ping ping;

	public PingUpdateTask(final UUID taskId, final Address destination, final TaskPriority priority)
	{
		super(taskId, destination, priority);
	}

	public Ping getPing()
	{
		return ping;
	}

	public void setPing(final Ping ping)
	{
		this.ping = ping;
	}

	public boolean hasPingInformation()
	{
		return ping != null;
	}
}
