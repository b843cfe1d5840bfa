/*
 * Requests one configuration value from a label and stores the reply in the task. Only the task's
 * first config is requested, and the second request byte is always 0xFF. The reply is decoded
 * according to that config's type. Each handled type consumes four reply bytes, so the reads stay
 * aligned with the frame.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameInputStream;
import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.updatetask.GetConfigUpdateTask;
import at.draverel.esl.updatetask.LabelConfig;

import java.io.IOException;
import java.util.List;

public class GetConfigCommand extends CommittedCommand<GetConfigUpdateTask> {
    public static final int COMMAND_ID = 0x06;
    private static final int NO_CONFIG_ID = 0xFF;

    public GetConfigCommand(GetConfigUpdateTask updateTask) {
        super(COMMAND_ID, updateTask, null);
    }

    @Override
    protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
        GetConfigUpdateTask updateTask = getUpdateTask();
        List<LabelConfig> configs = updateTask.getConfigs();
        // With no configs, both request bytes are 0xFF.
        serialStream.writeByte(configs.size() >= 1 ? configs.get(0).getConfigId() : NO_CONFIG_ID);
        serialStream.writeByte(NO_CONFIG_ID);
    }

    @Override
    protected void readReply(FrameInputStream serialStream) throws IOException {
        GetConfigUpdateTask updateTask = getUpdateTask();
        List<LabelConfig> configs = updateTask.getConfigs();
        // With nothing requested, the reply is left to the base reader and no value is stored.
        if (configs.size() < 1) {
            super.readReply(serialStream);
        } else {
            LabelConfig config = configs.get(0);
            // A 32-bit value fills all four bytes; a 16-bit value skips 2 more and a byte skips 3,
            // e.g. UNSIGNED_BYTE reads one byte and then skips three.
            if (config.getType() == LabelConfig.Type.UNSIGNED_WORD_32) {
                updateTask.setConfigValue(config, serialStream.read32BitWord());
            } else if (config.getType() == LabelConfig.Type.UNSIGNED_WORD_16) {
                updateTask.setConfigValue(config, serialStream.readWord());
                serialStream.skipBytes(2);
            } else if (config.getType() == LabelConfig.Type.SIGNED_WORD_16) {
                updateTask.setConfigValue(config, serialStream.readSignedWord());
                serialStream.skipBytes(2);
            } else if (config.getType() == LabelConfig.Type.SIGNED_BYTE) {
                updateTask.setConfigValue(config, serialStream.readSignedByte());
                serialStream.skipBytes(3);
            } else if (config.getType() == LabelConfig.Type.UNSIGNED_BYTE) {
                updateTask.setConfigValue(config, serialStream.readByte());
                serialStream.skipBytes(3);
            } else {
                // Unhandled types fall back to the base reader without storing a value.
                super.readReply(serialStream);
            }
        }
    }
}
