/*
 * Ping-type command that confirms a label event: its data is the task's event type followed by a
 * zero byte. No key is used, and the event type is read from the task again each time the command
 * is written or printed.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.updatetask.EventConfirmUpdateTask;

import java.io.IOException;

public class EventConfirmCommand extends AbstractPingCommand<EventConfirmUpdateTask> {
    public static final int COMMAND_ID = 0x0B;

    public EventConfirmCommand(EventConfirmUpdateTask updateTask) {
        super(COMMAND_ID, updateTask, null);
    }

    @Override
    protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
        int eventType = getUpdateTask().getEventType();
        serialStream.write(eventType);
        serialStream.writeByte(0);
    }

    @Override
    public String toString() {
        int eventType = getUpdateTask().getEventType();
        return String.format("EVENT CONFIRM %s %d", getAddress(), eventType);
    }
}
