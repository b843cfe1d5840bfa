/*
 * Encodes a set-config request as a committed command whose two data bytes are a config id and
 * that config's value, both taken from the first entry of the update task's config list.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.SetConfigUpdateTask;

import java.io.IOException;
import java.util.List;

public class SetConfigCommand extends CommittedCommand<SetConfigUpdateTask> {

    public static final int COMMAND_ID = 0x05;
    private static final int NO_CONFIG_ID = 0xFF;

    public SetConfigCommand(SetConfigUpdateTask updateTask) {
        super(COMMAND_ID, updateTask, null);
    }

    @Override
    protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
        SetConfigUpdateTask updateTask = getUpdateTask();
        List<LabelConfig> configs = updateTask.getConfigs();

        // Only the first config in the list is encoded; any later entries are not written by this
        // command.
        if (!configs.isEmpty()) {
            LabelConfig labelConfig = configs.get(0); //TODO support setting more than one config value in a command?
            int configId = labelConfig.getConfigId();
            int value = updateTask.getConfigValue(labelConfig);
            serialStream.writeByte(configId);
            serialStream.writeByte(value);
        } else {
            // An empty list writes the 0xFF id with a zero value, so the data still has the same
            // two-byte width as the filled case.
            serialStream.writeByte(NO_CONFIG_ID);
            serialStream.writeByte(0);
        }
    }
}
