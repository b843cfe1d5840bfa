package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.accesspoint.TransmissionStatus;
import at.draverel.esl.accesspoint.command.DataCommand;
import at.draverel.esl.accesspoint.command.SyncPacket;

import java.util.UUID;

/**
 * Tracks the single data command in flight across slots. Data init syncs start it, and reply steps
 * count slots and end it.
 */
public class ActiveCommandLogic {
    /**
     * Snapshot of one reply step: the status, possibly forced to NO_TRANSMISSION, the command as
     * it was before any reset, and the pending hazard id.
     */
    public class ReplyProcessResult {
        private TransmissionStatus status;
        private UUID pipelineHazardCommandId;
        private ActiveDataCommand activeDataCommand;

        public ReplyProcessResult(TransmissionStatus status, ActiveDataCommand activeDataCommand, UUID pipelineHazardCommandId) {
            this.status = status;
            this.pipelineHazardCommandId = pipelineHazardCommandId;
            this.activeDataCommand = activeDataCommand;
        }

        public TransmissionStatus getStatus() {
            return status;
        }

        public void setTransmissionStatus(TransmissionStatus status) {
            this.status = status;
        }

        public UUID getPipelineHazardCommandId() {
            return pipelineHazardCommandId;
        }

        public ActiveDataCommand getActiveDataCommand() {
            return activeDataCommand;
        }
    }

    /** Id of a data command that arrived while another command was still active. */
    private UUID pipelineHazardCommandId = null;

    /** The currently active command - query this to check whether there already is an ongoing transmission. */
    private ActiveDataCommand currentCommand = ActiveDataCommand.EMPTY;

    /**
     * Call once per slot. On EMPTY, countSlot changes nothing, so the shared instance stays at
     * zero.
     */
    public ReplyProcessResult addRepliesProcess(TransmissionStatus transmissionStatus) {
        TransmissionStatus newTransmissionStatus = transmissionStatus;

        /* Increase the slot flight time of the command. */
        currentCommand.countSlot();

        /* Without an active command there can be no transmission. */
        if(currentCommand.isEmpty() && !newTransmissionStatus.isNoTransmission()) {
            newTransmissionStatus = TransmissionStatus.NO_TRANSMISSION;
        }

        /* Create a result which contains the current status of the command that will be executed. */
        ReplyProcessResult result = new ReplyProcessResult(newTransmissionStatus, currentCommand, pipelineHazardCommandId);

        /* Reset the current command once its transmission is over. */
        if(newTransmissionStatus.isFinished() || newTransmissionStatus.isNoTransmission()) {
            // The result was built first, so it still carries the finished command. A hazard id is
            // reported in exactly one result, then cleared.
            currentCommand = ActiveDataCommand.EMPTY;
        }

        /* The pipeline hazard has been reported with this result. */
        pipelineHazardCommandId = null;

        return result;
    }

    /**
     * Syncs that are not data init never change state and never require a new sync.
     */
    public ActiveCommandLogicResult getSyncProcess(SlotId slotId, SyncPacket newSync) {
        boolean newSyncRequired = false;

        /* A data init sync becomes the current command unless another command is still active. In that case the
           new command is remembered as pipeline hazard and a new sync is required. */
        if (newSync.getCommandType().isDataInit()) {
            DataCommand dataCommand = newSync.getDataCommand();
            // A later conflicting data init overwrites an unreported hazard id. The active command
            // is never replaced here.
            if(!currentCommand.isEmpty()) {
                pipelineHazardCommandId = dataCommand.getId();
                newSyncRequired = true;
            } else {
                currentCommand = new ActiveDataCommand(dataCommand);
            }
        }

        return new ActiveCommandLogicResult(currentCommand, newSyncRequired);
    }

    public ActiveDataCommand getCurrentCommand() {
        return currentCommand;
    }
}
