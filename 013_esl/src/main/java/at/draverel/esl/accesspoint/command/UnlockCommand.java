/*
 * Builds a committed data command for an unlock label update task, taking its command ID from the
 * task ID and fixing the command code to REMOVE_KEY.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.TransmissionSettings;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.core.security.Puk;
import at.draverel.esl.updatetask.UnlockLabelUpdateTask;

public class UnlockCommand extends CommittedDataCommand<UnlockLabelUpdateTask> {

    public static final int REMOVE_KEY = 0x60;

    public UnlockCommand( UnlockLabelUpdateTask updateTask, Key key, TransmissionSettings transmissionSettings,
                          int dataTransmissionId ){
        // The data argument is a new 16-byte array, and the puk is read from the task on each
        // getPuk call rather than stored here.
        super( updateTask.getTaskId(), REMOVE_KEY, updateTask, key, new byte[16], transmissionSettings, dataTransmissionId );
    }

    public Puk getPuk() {
        return getUpdateTask().getPuk();
    }

}
