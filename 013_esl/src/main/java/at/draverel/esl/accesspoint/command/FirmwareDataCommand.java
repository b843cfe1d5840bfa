/*
 * Firmware transfer with header 0xE0 and the task's firmware bytes as payload, handed to
 * CommittedDataCommand with the key, settings and transmission id. 0xE0 covers exactly the bits
 * that getActualId keeps.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.TransmissionSettings;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.updatetask.FirmwareUpdateTask;

public class FirmwareDataCommand extends CommittedDataCommand<FirmwareUpdateTask> {
    public static final int DATA_FIRMWARE = 0xE0;

    public FirmwareDataCommand(FirmwareUpdateTask updateTask, Key key,
                               TransmissionSettings transmissionSettings, int dataTransmissionId) {
        super(updateTask.getTaskId(), DATA_FIRMWARE, updateTask, key, updateTask.getData(), transmissionSettings, dataTransmissionId);
    }

    @Override
    public String toString() {
        return String.format("FIRMWARE %s", super.toString());
    }
}
