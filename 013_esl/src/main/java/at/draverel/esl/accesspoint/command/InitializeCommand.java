/*
 * Initialization transfer sent as a committed data command with header 0x80 and the task's data
 * frame as payload. The key, settings and transmission id are passed through unchanged.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.TransmissionSettings;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.updatetask.InitializeUpdateTask;

public class InitializeCommand extends CommittedDataCommand<InitializeUpdateTask> {
    public static final int INITIALIZE = 0x80;

    public InitializeCommand(InitializeUpdateTask updateTask, Key key,
                             TransmissionSettings transmissionSettings, int dataTransmissionId) {
        super(updateTask.getTaskId(), INITIALIZE, updateTask, key, updateTask.getDataFrame(), transmissionSettings, dataTransmissionId);
    }
}
