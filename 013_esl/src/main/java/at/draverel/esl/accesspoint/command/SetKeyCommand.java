/*
 * Sends a label's new communication key as a committed data transfer: the update task's
 * communication key, as bytes, is the payload, while the key argument goes to the base separately.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.TransmissionSettings;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.updatetask.SetKeyUpdateTask;

import java.util.UUID;

public class SetKeyCommand extends CommittedDataCommand<SetKeyUpdateTask> {

    public static final int SET_KEY = 0x61;

    public SetKeyCommand(UUID id, SetKeyUpdateTask updateTask, Key key, TransmissionSettings transmissionSettings, int dataTransmissionId) {
        super(id, SET_KEY, updateTask, key, updateTask.getCommunicationKey().toBytes(), transmissionSettings, dataTransmissionId);
    }
}
