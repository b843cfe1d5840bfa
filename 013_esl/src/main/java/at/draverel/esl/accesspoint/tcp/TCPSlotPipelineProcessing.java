/*
 * Slot pipeline processing for the TCP path. When a fill-sync-queue command completes, its command
 * index is handed to the shared SoftSynchronizer. TCPWirelessTransmitter registers its wanted
 * index there before it pulls new syncs from the pipeline.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.accesspoint.AccessPoint;
import at.draverel.esl.accesspoint.FillSyncQueueCommand;
import at.draverel.esl.accesspoint.SlotPipelineProcessing;
import at.draverel.esl.accesspoint.SoftSynchronizer;
import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;

public class TCPSlotPipelineProcessing extends SlotPipelineProcessing {

    private final SoftSynchronizer softSynchronizer;

    public TCPSlotPipelineProcessing(AccessPoint accessPoint, SlotPipeline slotPipeline, SoftSynchronizer softSynchronizer) {
        super(accessPoint, slotPipeline);
        this.softSynchronizer = softSynchronizer;
    }

    @Override
    protected void signalFillQueueCompletion(FillSyncQueueCommand queueCommand) {
        softSynchronizer.provide(queueCommand.getCommandIdx());
    }

}
