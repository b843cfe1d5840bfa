/*
 * Flashing command variant whose period is a duration snapped to the closest entry of the
 * BASIC_LED_DURATION lookup table.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.core.labeltype.LabelLookupTables;
import at.draverel.esl.updatetask.BasicLEDFlashingUpdateTask;
import at.draverel.toolkit.firmware.LabelLookupTable;

public class BasicLEDDurationFlashingCommand extends BasicLEDFlashingCommand {

	private static final int FLASHING_DURATION_IDENTIFIER = 1;

	public BasicLEDDurationFlashingCommand(BasicLEDFlashingUpdateTask updateTask) {
		super(updateTask, FLASHING_DURATION_IDENTIFIER);
	}

	@Override
	protected int calculateEffectivePeriod(int period) {
		LabelLookupTable lookupTable = LabelLookupTables.BASIC_LED_DURATION.getLookupTable();
		LabelLookupTable.LookupTableIndex closestIndex = lookupTable.findClosestMatch(period);
		// Packs the base index into bits 3-4 and the step index into bits 0-2; base 2 and step 5
		// give 21, which fits the five-bit period field.
		int data = (closestIndex.getBaseIndex() & 0x03) << 3;
		data |= closestIndex.getStepIndex() & 0x07;
		return data;
	}
}
