/*
 * Base for commands tied to an update task: the task's address supplies both the target and an
 * extension ORed into the command header. A reply's data bytes are wrapped in a FrameInputStream
 * and handed to readReply(FrameInputStream), which subclasses override to parse the bytes instead
 * of skipping them.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameInputStream;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.Reply;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public abstract class CommittedCommand<T extends UpdateTask> extends TransmissionCommand {

	private final T updateTask;

	public CommittedCommand(int commandHeader, T updateTask, Key key) {
		super(commandHeader | updateTask.getAddress().getAddressExtension(), updateTask.getAddress(), key);
		this.updateTask = updateTask;
	}

	public T getUpdateTask() {
		return updateTask;
	}

	public void readReply(Reply reply) throws IOException {
		FrameInputStream serialStream = new FrameInputStream(new ByteArrayInputStream(reply.getData()));
		readReply(serialStream);
	}

	protected void readReply(FrameInputStream serialStream) throws IOException {
		// reads and discards 4 bytes; the reply must contain at least 4 bytes
		byte[] data = new byte[4];
		serialStream.readBytes(data, 0, 4);
	}
}
