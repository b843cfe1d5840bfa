/*
 * Resets either all counters or up to two named counters on a label, with the choice made from the
 * task's runtime type. Both cases send two bytes.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.ResetAllCountersUpdateTask;
import at.draverel.esl.updatetask.ResetCounterUpdateTask;

import java.io.IOException;
import java.util.List;

public class ResetCounterCommand extends CommittedCommand<ExternalUpdateTask> {
    public static final int COMMAND_ID = 0x07;
    public static final int ALL_COUNTERS = 0xFF;
    private static final int NO_COUNTER_ID = 0xFE;

    public ResetCounterCommand(ResetAllCountersUpdateTask updateTask) {
        super(COMMAND_ID, updateTask, null);
    }

    public ResetCounterCommand(ResetCounterUpdateTask updateTask) {
        super(COMMAND_ID, updateTask, null);
    }

    @Override
    protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
        ExternalUpdateTask updateTask = getUpdateTask();
        // Resetting all counters sends 0xFF followed by a zero byte.
        if (updateTask instanceof ResetAllCountersUpdateTask) {
            serialStream.writeByte(ALL_COUNTERS);
            serialStream.writeByte(0);
        } else if (updateTask instanceof ResetCounterUpdateTask) {
            ResetCounterUpdateTask resestCounterUpdateTask = (ResetCounterUpdateTask) updateTask;
            List<LabelCounter> counters = resestCounterUpdateTask.getCounters();
            // Same two-slot layout as the counter query: empty slots get 0xFE, and counters after
            // the second are not sent.
            serialStream.writeByte(counters.size() >= 1 ? counters.get(0).getCounterId() : NO_COUNTER_ID);
            serialStream.writeByte(counters.size() >= 2 ? counters.get(1).getCounterId() : NO_COUNTER_ID);
        } else {
            // Only the two task types accepted by the constructors are encoded; any other type
            // ends in IllegalStateException.
            super.writeCommandData(serialStream);
            throw new IllegalStateException("UpdateTask must be of instance ResetAllCountersUpdateTask or ResetCountersUpdateTask");
        }
    }
}
