/*
 * Data command carrying an auxiliary page, whose payload comes from the page data's prepareData
 * and whose header is built from its type.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.TransmissionSettings;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.updatetask.AuxPageUpdateTask;

public class AuxPageDataCommand extends CommittedDataCommand<AuxPageUpdateTask> {

	private static final int DATA_AUX_PAGE = 0xa0;

	public AuxPageDataCommand(AuxPageUpdateTask updateTask, Key key, TransmissionSettings transmissionSettings, int dataTransmissionId) {
		// Only the low four bits of the type are kept, so type 0x13 gives header 0xa3.
		super(updateTask.getTaskId(), DATA_AUX_PAGE | (updateTask.getAuxPageData().getType() & 0x0f), updateTask, key, updateTask.getAuxPageData().prepareData(),
				transmissionSettings, dataTransmissionId);
	}

	@Override
	public String toString() {
		return String.format("AUX_PAGE %s", super.toString());
	}
}
