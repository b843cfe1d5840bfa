/*
 * Base for commands passed to the pipeline processing queue. Each command holds a type and a list
 * of reply-entry arrays that starts with the array given at construction.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.taskqueue.ReplyQueueEntry;

import java.util.LinkedList;
import java.util.List;

public abstract class PipelineProcessingCommand {

    private PipelineProcessingCommandType commandType;
    protected final LinkedList<ReplyQueueEntry[]> entries;

    protected PipelineProcessingCommand(PipelineProcessingCommandType commandType, ReplyQueueEntry[] replyEntries) {
        this.commandType = commandType;
        entries = new LinkedList<ReplyQueueEntry[]>();
        entries.add(replyEntries);
    }

    /**
     * Returns the live list, not a copy; the queue reads it and subclasses may rewrite it.
     */
    public List<ReplyQueueEntry[]> getReplies() {
        return entries;
    }

    public PipelineProcessingCommandType getCommandType() {
        return commandType;
    }
}
