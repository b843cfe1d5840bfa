/*
 * Base for access point transmitters that, once per slot, push the reported transmission results
 * into the slot pipeline and choose the sync packet to send next. addRepliesAndGetSyncPacket is
 * the entry point: holding the slotPipeline monitor, it first records the replies under the reply
 * form of the slot id, then builds the sync packet for the slot itself. ActiveCommandLogic carries
 * the state of the command in flight between these steps and across slots, and
 * getActiveDataCommand reads it under the same lock.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.command.DataCommand;
import at.draverel.esl.accesspoint.command.SyncPacket;
import at.draverel.esl.accesspoint.taskqueue.ActiveCommandLogic;
import at.draverel.esl.accesspoint.taskqueue.ActiveCommandLogicResult;
import at.draverel.esl.accesspoint.taskqueue.ActiveDataCommand;
import at.draverel.esl.accesspoint.taskqueue.ReplyQueueEntry;
import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;
import at.draverel.esl.core.TransmissionInfo;
import at.draverel.esl.wireless.EventPacket;
import at.draverel.esl.wireless.JoinRequest;
import at.draverel.esl.wireless.Reply;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Collection;

import org.joda.time.DateTime;

public abstract class WirelessTransmitter extends WirelessTransmitterBase {

	private static ESLLogger logger = ESLLogger.getLogger(WirelessTransmitter.class);

	/**
	 * In this class it is only reached from code running under the slotPipeline lock.
	 */
	protected final ActiveCommandLogic activeCommandLogic;

	public WirelessTransmitter(SlotPipeline slotPipeline, ProtocolSettingsProvider protocolSettingsProvider) {
		super(slotPipeline, protocolSettingsProvider);
		activeCommandLogic = new ActiveCommandLogic();
	}

	/**
	 * Notify of slot tick.
	 */
	public void slotTimerTick(SlotId slotId, DateTime now) {
		// empty
	}

	/**
	 * A missing queued sync, or one queued for another slot, yields an empty sync for this slot.
	 * Otherwise the active command logic decides: either an empty sync with the command-type flag
	 * set replaces the queued one, or the queued one is sent with the flag set only when a current
	 * command exists.
	 */
	protected SyncPacket getSyncPacket(SlotId slotId, DateTime now) {
		ProtocolSettings protocolSettings = protocolSettingsProvider.getProtocolSettings();
		SyncPacket syncPacket = slotPipeline.getSyncForForwarding(slotId);

		if (syncPacket == null) {
			logger.info("Sync queue is empty at slot %s", slotId);
			return SyncPacket.createEmpty(slotId, protocolSettings.getSyncProfile(), 3);
		} else if (!syncPacket.getSlotId().equals(slotId)) {
			logger.info("Got sync for slot %s, expected %s", syncPacket.getSlotId(), slotId);
			return SyncPacket.createEmpty(slotId, protocolSettings.getSyncProfile(), 3);
		}

		ActiveCommandLogicResult result = activeCommandLogic.getSyncProcess(slotId, syncPacket);
		if (result.isNewSyncRequired())
			return SyncPacket.createEmpty(slotId, protocolSettings.getSyncProfile(), 3).withCorrectCommandType(true);
		else
			return syncPacket.withCorrectCommandType(!result.currentCommand().isEmpty());
	}

	/**
	 * The active command logic turns the raw transmission status into the status stored in the
	 * queue entry, which also takes the active command's transmission slots and id plus any
	 * pipeline hazard command id.
	 */
	protected void addReplies(SlotId slotId, TransmissionStatus transmissionStatus, TransmissionInfo transmissionInfo,
	                          Reply[] replies, JoinRequest[] joinRequests, EventPacket[] events, boolean uartError,
	                          Collection<AccessPointProblem> problems) {

		ActiveCommandLogic.ReplyProcessResult result = activeCommandLogic.addRepliesProcess(transmissionStatus);
		ActiveDataCommand activeCommand = result.getActiveDataCommand();
		slotPipeline.addReplies(
				new ReplyQueueEntry(
						slotId,
						result.getStatus(),
						transmissionInfo,
						activeCommand.getTransmissionSlots(),
						replies,
						joinRequests,
						events,
						uartError,
						problems,
						activeCommand.getCommandId(),
						result.getPipelineHazardCommandId()),
				commandCreator
		);
	}

	/**
	 * add transmission results and return new sync packet.
	 */
	public SyncPacket addRepliesAndGetSyncPacket(SlotId slotId, TransmissionStatus transmissionStatus,
	                                             TransmissionInfo transmissionInfo, Reply[] replies, JoinRequest[] joinRequests,
	                                             EventPacket[] events, boolean uartError, Collection<AccessPointProblem> problems, DateTime now) {

		// Idle slots, with no transmission and no UART error, are not logged.
		if (transmissionStatus != TransmissionStatus.NO_TRANSMISSION || uartError) {
			logger.info("%s: transmissionStatus=%s, uartError=%b", slotId, transmissionStatus, uartError);
		}

		SyncPacket syncPacket;
		synchronized (slotPipeline) {
			addReplies(slotId.forReply(), transmissionStatus, transmissionInfo, replies, joinRequests, events, uartError, problems);
			syncPacket = getSyncPacket(slotId, now);
		}
		return syncPacket;
	}

	/**
	 * get a reference to the currently active data command.
	 */
	protected DataCommand getActiveDataCommand() {
		synchronized (slotPipeline) {
			return activeCommandLogic.getCurrentCommand().getDataCommand();
		}
	}
}
