/*
 * Tells a label which channels to scan by sending a 16-bit channel mask as its only data. The mask
 * is built once from the given channels. The task's scan-all flag can replace it with the full
 * mask when the command is written.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.updatetask.ForceChannelScanUpdateTask;

import java.io.IOException;
import java.util.Set;

public class ForceChannelScanCommand extends CommittedCommand<ForceChannelScanUpdateTask> {
    public static final int COMMAND_ID = 0x0A;

    private final ChannelMask channelMask;

    public ForceChannelScanCommand(ForceChannelScanUpdateTask updateTask, Set<WirelessChannel> channels) {
        super(COMMAND_ID, updateTask, null);
        channelMask = new ChannelMask(channels);
    }

    @Override
    protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
        ChannelMask channelMask = getChannelMask();
        serialStream.writeWord(channelMask.getMask());
    }

    public ChannelMask getChannelMask() {
        // Checked on every call, so setting scan-all on the task overrides the channels given to
        // the constructor.
        return getUpdateTask().isScanAllChannels() ? ChannelMask.all() : channelMask;
    }
}
