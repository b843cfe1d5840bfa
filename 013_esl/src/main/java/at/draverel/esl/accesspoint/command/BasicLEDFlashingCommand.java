/*
 * Shared encoder for LED flashing commands: subclasses supply the sub-command id and how the
 * period maps to five bits, and writeCommandData packs everything into one 16-bit word.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.updatetask.BasicLEDFlashingUpdateTask;

import java.io.IOException;

public abstract class BasicLEDFlashingCommand extends CommittedCommand<BasicLEDFlashingUpdateTask> {

	public static final int COMMAND_ID = 5;

	private final int subCommandId;

	public BasicLEDFlashingCommand(BasicLEDFlashingUpdateTask updateTask, int subCommandId) {
		super(COMMAND_ID, updateTask, null);
		this.subCommandId = subCommandId;
	}

	@Override
	protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
		BasicLEDFlashingUpdateTask updateTask = getUpdateTask();
		int color = updateTask.getColor();
		int pattern = updateTask.getPattern();
		int period = calculateEffectivePeriod(updateTask.getPeriod());
		// The top bit is set, the sub-command goes in bits 11-14, color in 8-10, pattern in 5-7
		// and period in 0-4. Sub-command 1, color 2, pattern 3 and period 10 give 0x8A6A, written
		// high byte first.
		int data = 0x8000;
		data |= (subCommandId & 0xf) << 11;
		data |= (color & 0x7) << 8;
		data |= (pattern & 0x7) << 5;
		data |= (period & 0x1f);
		serialStream.write(data >> 8);
		serialStream.write(data);
	}

	protected abstract int calculateEffectivePeriod(int period);
}
