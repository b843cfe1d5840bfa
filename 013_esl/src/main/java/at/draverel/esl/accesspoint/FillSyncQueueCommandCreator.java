/*
 * Numbers commands from 0 by pre-incrementing; a last index of -1 means none since creation or
 * reset.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.taskqueue.ReplyQueueEntry;

public class FillSyncQueueCommandCreator {
    private long fillSyncQueueCommandIdx = -1;

    public FillSyncQueueCommand createFillSyncQueue(final ReplyQueueEntry[] replyEntries) {
        return new FillSyncQueueCommand(replyEntries, ++fillSyncQueueCommandIdx);
    }

    public long getLastSyncQueueCommandIdx() {
        return fillSyncQueueCommandIdx;
    }

    public void reset() {
        fillSyncQueueCommandIdx = -1;
    }
}
