/*
 * Tells a label to refresh its display. The data is one flag field followed by a zero byte, and
 * only bit 0 is used, set from the task's extended flag.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.updatetask.RefreshDisplayUpdateTask;

import java.io.IOException;

public class RefreshDisplayCommand extends CommittedCommand<RefreshDisplayUpdateTask> {
    public static final int COMMAND_ID = 0x03;

    public RefreshDisplayCommand(RefreshDisplayUpdateTask updateTask) {
        super(COMMAND_ID, updateTask, null);
    }

    @Override
    protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
        RefreshDisplayUpdateTask updateTask = getUpdateTask();
        short data = 0;
        // Bit 0 is 1 for an extended refresh and 0 otherwise; the other bits stay zero.
        data |= (updateTask.isExtended() ? 1 : 0) << 0;
        serialStream.write(data);
        serialStream.writeByte(0);
    }

    @Override
    public String toString() {
        return String.format("REFRESH_DISPLAY %s", getAddress());
    }
}
