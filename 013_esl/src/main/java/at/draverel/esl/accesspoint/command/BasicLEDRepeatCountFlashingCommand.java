/*
 * Flashing command variant where the period field holds a plain repeat count.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.updatetask.BasicLEDFlashingUpdateTask;

public class BasicLEDRepeatCountFlashingCommand extends BasicLEDFlashingCommand {

	private static final int FLASHING_COUNT_IDENTIFIER = 0;

	public BasicLEDRepeatCountFlashingCommand(BasicLEDFlashingUpdateTask updateTask) {
		super(updateTask, FLASHING_COUNT_IDENTIFIER);
	}

	private static final int LOWER_LIMIT = 0;
	private static final int UPPER_LIMIT = 31;

	@Override
	protected int calculateEffectivePeriod(int period) {
		// Clamps into the five-bit field: 40 becomes 31 and -3 becomes 0.
		return Math.max(LOWER_LIMIT, Math.min(UPPER_LIMIT, period));
	}
}
