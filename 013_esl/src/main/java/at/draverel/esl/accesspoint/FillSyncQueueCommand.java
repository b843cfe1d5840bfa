/*
 * A fill-sync-queue pipeline command that carries reply batches, counts extra skipped sync batches
 * and holds a reassignable index.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.taskqueue.ReplyQueueEntry;

public class FillSyncQueueCommand extends PipelineProcessingCommand {

    private int numOfSyncBatchesToSkip = 0;
    private long fillSyncQueueCommandIdx;

    public FillSyncQueueCommand(final ReplyQueueEntry[] replyEntries, final long fillSyncQueueCommandIdx) {
        super(PipelineProcessingCommandType.FILL_SYNC_QUEUE, replyEntries);
        this.fillSyncQueueCommandIdx = fillSyncQueueCommandIdx;
    }

    /**
     * The skip count wraps modulo 64, so the 64th call resets it to 0; batches are appended only
     * while entries holds fewer than four, and later ones are counted but not kept.
     */
    public void skipAdditionalSyncBatch(final ReplyQueueEntry[] replyEntries) {
        numOfSyncBatchesToSkip++;
        numOfSyncBatchesToSkip %= 64;

        if (entries.size() < 4) {
            entries.add(replyEntries);
        }
    }

    public int numOfSyncBatchesToSkip() {
        return numOfSyncBatchesToSkip;
    }

    public void setCommandIdx(final long fillSyncQueueCommandIdx) {
        this.fillSyncQueueCommandIdx = fillSyncQueueCommandIdx;
    }

    public long getCommandIdx() {
        return fillSyncQueueCommandIdx;
    }
}
