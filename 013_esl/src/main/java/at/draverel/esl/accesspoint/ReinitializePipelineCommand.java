/*
 * Pipeline command carrying a slot id and, once queued, the reply arrays merged from the commands
 * it replaced.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.taskqueue.ReplyQueueEntry;

import java.util.LinkedList;

public class ReinitializePipelineCommand extends PipelineProcessingCommand {

    private final SlotId slotId;

    public ReinitializePipelineCommand(SlotId slotId, ReplyQueueEntry[] replyEntries) {
        super(PipelineProcessingCommandType.REINITIALIZE_PIPELINE, replyEntries);
        this.slotId = slotId;
    }

    public SlotId getSlotId() {
        return slotId;
    }

    /**
     * Replaces the contents of the inherited list in place, so earlier references obtained through
     * getReplies see the merged entries.
     */
    public void resetReplyEntries(LinkedList<ReplyQueueEntry[]> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
    }
}
