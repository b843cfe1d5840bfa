/*
 * Drives one SlotPipeline of size 8 with pretended slot replies and with sync packets. It then
 * reads what getCommand hands out and which syncs getAndRemoveNotForwarded reports. JUnit builds a
 * new instance for each test, so every test starts with an empty pipeline and a new creator.
 */
package at.draverel.esl.accesspoint.taskqueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import at.draverel.esl.accesspoint.FillSyncQueueCommand;
import at.draverel.esl.accesspoint.FillSyncQueueCommandCreator;
import at.draverel.esl.accesspoint.PipelineProcessingCommand;
import at.draverel.esl.accesspoint.PipelineProcessingCommandType;
import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.accesspoint.command.SyncPacket;
import at.draverel.esl.wireless.SyncProfile;

import org.junit.Test;

/**
 * The pipeline between the radio's slot replies and the processing that prepares the next syncs
 * (size 8: a round ends with the reply to slot 5, 13, 21 ..., delivered two slots later).
 */
public class SlotPipelineTest {

    private final SlotPipeline pipeline = new SlotPipeline(8);
    private final FillSyncQueueCommandCreator creator = new FillSyncQueueCommandCreator();

    @Test
    public void aRoundOfRepliesBecomesOneFillCommandAndRoundsNotYetProcessedAreSkipped() {
        // Slot 6 does not end a round, so nothing is queued yet.
        pipeline.pretendAddReply(new SlotId(6), creator);
        assertNull(pipeline.getCommand());

        // 7, 15 and 23 each end a round (replies to 5, 13 and 21). With no getCommand between
        // them, they come back as a single fill command that skips the two older rounds and
        // carries three replies.
        pipeline.pretendAddReply(new SlotId(7), creator);
        pipeline.pretendAddReply(new SlotId(15), creator);
        pipeline.pretendAddReply(new SlotId(23), creator);
        FillSyncQueueCommand command = (FillSyncQueueCommand) pipeline.getCommand();
        assertEquals(2, command.numOfSyncBatchesToSkip());
        assertEquals(3, command.getReplies().size());
        // The merged command was the only one queued.
        assertNull(pipeline.getCommand());
    }

    @Test
    public void aReinitializationReplacesQueuedFillsAndKeepsTheirReplies() {
        pipeline.pretendAddReply(new SlotId(7), creator);
        // Queued while the fill from slot 7 still waits; getCommand then yields only the
        // reinitialization, holding two replies.
        pipeline.putReinitializeOnQueue(new SlotId(40));

        PipelineProcessingCommand command = pipeline.getCommand();
        assertEquals(PipelineProcessingCommandType.REINITIALIZE_PIPELINE, command.getCommandType());
        assertEquals(2, command.getReplies().size());
        assertNull(pipeline.getCommand());
    }

    @Test
    public void aSyncPlacedAfterItsSlotWasForwardedIsReportedNotForwarded() {
        SyncPacket forwarded = sync(3);
        pipeline.add(forwarded);
        pipeline.add(sync(4));
        assertSame(forwarded, pipeline.getSyncForForwarding(new SlotId(3)));
        // Slot 3 was forwarded and slot 4 is still in place, so nothing is reported.
        assertArrayEquals(new SyncPacket[0], pipeline.getAndRemoveNotForwarded());

        SyncPacket late = sync(35);
        // 35 is 32 slots after 3 and arrives after slot 3 was forwarded, so it comes back as not
        // forwarded.
        pipeline.add(late);
        assertArrayEquals(new SyncPacket[] {late}, pipeline.getAndRemoveNotForwarded());

        pipeline.removeSync(new SlotId(35));
        // Once removeSync has dropped 35, a sync for 67, another 32 slots on, is not reported.
        pipeline.add(sync(67));
        assertArrayEquals(new SyncPacket[0], pipeline.getAndRemoveNotForwarded());
    }

    private static SyncPacket sync(int slot) {
        // An empty sync for the slot with the NORMAL profile; the 3 is passed through as it
        // stands.
        return SyncPacket.createEmpty(new SlotId(slot), SyncProfile.NORMAL, 3);
    }
}
