/*
 * Ping command with header 0x01 and no key that, besides keeping the parsed ping, also stores it
 * on its PingUpdateTask.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.updatetask.PingUpdateTask;
import at.draverel.esl.wireless.Ping;

public class CommittedPingCommand extends AbstractPingCommand<PingUpdateTask> {

	public CommittedPingCommand(PingUpdateTask updateTask) {
		super(0x01, updateTask, null);
	}

	@Override
	public String toString() {
		return String.format("FORCED PING %s", getAddress());
	}

	@Override
	protected void setPing(Ping ping) {
		super.setPing(ping);
		getUpdateTask().setPing(ping);
	}
}
