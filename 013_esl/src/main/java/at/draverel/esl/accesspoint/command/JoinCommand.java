/*
 * Answers a label's join request with accept or reject. The answer is encoded in the header. The
 * channels from the task are sent as a 16-bit mask.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.updatetask.JoinUpdateTask;

import java.io.IOException;

public class JoinCommand extends AbstractPingCommand<JoinUpdateTask> {
    public static final int COMMAND_ID = 0x0C;

    public JoinCommand(JoinUpdateTask updateTask) {
        // Accept sets bit 0x10, so the header is 0x1C for accept and 0x0C for reject.
        super(COMMAND_ID | (updateTask.isAccept() ? 0x10 : 0x00), updateTask, null);
    }

    public boolean isAccept() {
        return getUpdateTask().isAccept();
    }

    public boolean isReject() {
        return !isAccept();
    }

    /**
     * A new mask is built from the task's channels on each call, so later changes to the task show
     * up.
     */
    public ChannelMask getChannelMask() {
        return new ChannelMask(getUpdateTask().getChannels());
    }

    @Override
    protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
        serialStream.writeWord(getChannelMask().getMask());
    }

    @Override
    public String toString() {
        return String.format("JOIN %s %s", isAccept() ? "ACCEPT" : "REJECT", getAddress());
    }
}
