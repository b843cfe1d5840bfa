/*
 * Command that writes one 16-bit word, high byte first, holding a fixed 0xa prefix and a 12-bit
 * multiplier.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.updatetask.BlinkLabelIdUpdateTask;

import java.io.IOException;

public class BlinkLabelIdCommand extends CommittedCommand<BlinkLabelIdUpdateTask> {

	public static final int COMMAND_ID = 5;

	private final int multiplier;

	public BlinkLabelIdCommand(BlinkLabelIdUpdateTask updateTask, int multiplier) {
		super(COMMAND_ID, updateTask, null);
		this.multiplier = multiplier;
	}

	public int getMultiplier() {
		return multiplier;
	}

	@Override
	protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
		int data = 0xa000;
		// Bits above the 12-bit field are dropped: multiplier 300 gives 0xA12C, while 4101 wraps
		// to 5.
		data |= multiplier & 0xfff;
		serialStream.write(data >> 8);
		serialStream.write(data);
	}
}
