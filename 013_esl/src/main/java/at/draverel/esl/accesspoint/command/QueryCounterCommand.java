/*
 * Asks a label for up to two counter values and stores them in the task. The request names the
 * first two counter ids from the task. The reply always holds two 16-bit words in the same order.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameInputStream;
import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.QueryCounterUpdateTask;

import java.io.IOException;
import java.util.List;

public class QueryCounterCommand extends CommittedCommand<QueryCounterUpdateTask> {
    public static final int COMMAND_ID = 0x08;
    public static final int NO_COUNTER_ID = 0xFE;

    public QueryCounterCommand(QueryCounterUpdateTask updateTask) {
        super(COMMAND_ID, updateTask, null);
    }

    @Override
    protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
        QueryCounterUpdateTask updateTask = getUpdateTask();
        List<LabelCounter> counters = updateTask.getCounters();
        // Slots without a counter get 0xFE; counters after the second are not requested.
        serialStream.writeByte(counters.size() >= 1 ? counters.get(0).getCounterId() : NO_COUNTER_ID);
        serialStream.writeByte(counters.size() >= 2 ? counters.get(1).getCounterId() : NO_COUNTER_ID);
    }

    @Override
    protected void readReply(FrameInputStream serialStream) throws IOException {
        QueryCounterUpdateTask updateTask = getUpdateTask();
        List<LabelCounter> counters = updateTask.getCounters();

        // Both words are always read so the frame is fully consumed; a value whose slot had no
        // counter is dropped.
        int counterValue1 = serialStream.readWord();
        int counterValue2 = serialStream.readWord();
        if (counters.size() >= 1) {
            updateTask.setCounterValue(counters.get(0), counterValue1);
        }
        if (counters.size() >= 2) {
            updateTask.setCounterValue(counters.get(1), counterValue2);
        }
    }
}
