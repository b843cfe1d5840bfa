/*
 * Command whose reply carries a ping status: the reply is read as four single bytes (firmware
 * version, sync quality, status flags and error flags) and turned into a Ping kept on the command;
 * subclasses can override setPing to pass it on.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameInputStream;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.Ping;

import java.io.IOException;

public class AbstractPingCommand<T extends UpdateTask> extends CommittedCommand<T> {

	private Ping ping = null;

	public AbstractPingCommand(int commandHeader, T updateTask, Key key) {
		super(commandHeader, updateTask, key);
	}

	public Ping getPing() {
		return ping;
	}

	protected void setPing(Ping ping) {
		this.ping = ping;
	}

	@Override
	protected void readReply(FrameInputStream serialStream) throws IOException {
		setPing(readPing(serialStream));
	}

	private Ping readPing(FrameInputStream serialStream) throws IOException {
		int firmwareVersionByte = serialStream.readByte();
		int syncQualityByte = serialStream.readByte();
		int statusFlags = serialStream.readByte();
		int errorFlags = serialStream.readByte();
		// A zero firmware byte gives no ping, so getPing then returns null.
		if (firmwareVersionByte != 0)
			return Ping.loadPing(firmwareVersionByte, syncQualityByte, statusFlags, errorFlags);
		return null;
	}
}
