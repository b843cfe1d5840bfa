/*
 * Runs the ThinAP 2.0 sync/reply cycle with one access point. Each incoming reply packet is parsed
 * into one ReplyData per slot, and the replies are handed to the slot pipeline. The transmitter
 * then answers with a SYNC message holding one new sync per replied slot. A restart slot instead
 * triggers reinitializeAndRestart, which sends two full initial batches. nextSyncToSend and
 * lastRequestedSlot carry the slot sequence between packets, and pipeline access is synchronized
 * on slotPipeline. When the access point reports the empty-sync feature, message assembly can skip
 * empty syncs, using the channel and reply status of the last sync it wrote.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.accesspoint.AccessPointConnectionManager;
import at.draverel.esl.accesspoint.AccessPointProblem;
import at.draverel.esl.accesspoint.ProtocolSettings;
import at.draverel.esl.accesspoint.ProtocolSettingsProvider;
import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.accesspoint.SlotIdReader;
import at.draverel.esl.accesspoint.SoftSynchronizer;
import at.draverel.esl.accesspoint.TransmissionStatus;
import at.draverel.esl.accesspoint.WirelessTransmitterBase;
import at.draverel.esl.accesspoint.command.DataCommand;
import at.draverel.esl.accesspoint.command.SyncPacket;
import at.draverel.esl.accesspoint.serial.ExposedByteArrayOutputStream;
import at.draverel.esl.accesspoint.serial.FrameInputStream;
import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.accesspoint.serial.SerialHelper;
import at.draverel.esl.accesspoint.serial.SyncPacketHelper;
import at.draverel.esl.accesspoint.taskqueue.ActiveDataCommand;
import at.draverel.esl.accesspoint.taskqueue.ReplyQueueEntry;
import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;
import at.draverel.esl.core.TransmissionInfo;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.wireless.EventPacket;
import at.draverel.esl.wireless.JoinRequest;
import at.draverel.esl.wireless.Reply;
import at.draverel.toolkit.firmware.FirmwareVersionProvider;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPPacket;
import at.draverel.toolkit.tcp.TCPSource;
import at.draverel.toolkit.tcp.thinap.PacketDestinationStrategy;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;
import at.draverel.toolkit.tcp.thinap.ThinAPReplyPacket;
import at.draverel.toolkit.tcp.thinap.ThinAPUpdatePacket;
import at.draverel.toolkit.tcp.thinap.text.Feature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class TCPWirelessTransmitter extends WirelessTransmitterBase implements PacketDestinationStrategy {

    private static ESLLogger logger = ESLLogger.getLogger(TCPWirelessTransmitter.class);

    /**
     * Counts the fixed fields of a SYNC message outside the per-slot syncs: identifier, initial
     * flag, first slot, sync count, sync length and the trailing data-count byte.
     */
    private static final int SYNC_PACKET_FIXED_DATA_LENGTH = 8; // 8 bytes

    /**
     * Each data-bearing sync adds a one-byte slot offset and a four-byte length to the trailing
     * data section, which makes five bytes.
     */
    private static final int SYNC_PACKET_DATA_HEADER_LENGTH = 5;
    private static final int SYNC_PACKET_EMPTY_FLAG_LENGTH = 6;
    /**
     * Send-mask word, present only when at least one empty sync was skipped.
     */
    private static final int SYNC_PACKET_EMPTY_MASK_LENGTH = 2;
    /**
     * Join-allowed mask word, present only when syncs were skipped and the JOIN_ALLOWED_FLAG
     * feature is set.
     */
    private static final int SYNC_PACKET_JOIN_ALLOWED_LENGTH = 2;


    private static final int SYNC_HEADER_LENGTH = 5;    //header id, slot info, channel, reply status

    /**
     * Commands and keys blocks are written by SyncPacketHelper. Together with the 5-byte header,
     * every written sync occupies 72 bytes.
     */
    private static final int SYNC_COMMANDS_LENGTH = 19;
    private static final int SYNC_KEYS_LENGTH = 48;

    private final int accessPointId;
    private final AccessPointConnectionManager connectionManager;

    /**
     * Last slot of the most recently accepted reply batch. The first slot of the next reply must
     * be its successor.
     */
    private SlotId lastRequestedSlot = new SlotId(0);

    /**
     * Stays null until reinitializeAndRestart sets it, so a restart must happen before any sync
     * batch is built.
     */
    private SlotId nextSyncToSend = null;

    //for empty sync optimization
    private int channel;
    /**
     * Logical channel and reply status of the last sync actually written. Empty syncs are skipped
     * only while the current settings still match these values.
     */
    private int replyStatus;


    private TCPSlotPipelineProcessing pipelineProcessing;

    /**
     * Records data-init syncs when they are sent and resolves them when the matching slot's reply
     * arrives.
     */
    private ActiveCommandLogicThinAP activeCommandsLogic;

    private SlotIdReader slotIdReader;

    private FirmwareVersionProvider firmwareVersionProvider;

    private final SoftSynchronizer softSynchronizer;
    private final AccessPointSettingsReceiver settingsReceiver;
    
    /**
     * Features reported by the access point. It starts empty, which leaves both empty-sync
     * optimization and the join mask off.
     */
    private Set<Feature> featureSet;

    public TCPWirelessTransmitter(SlotPipeline slotPipeline, TCPSlotPipelineProcessing pipelineProcessing,
                                  SoftSynchronizer softSynchronizer,
                                  ProtocolSettingsProvider protocolSettingsProvider, int accessPointId,
                                  AccessPointConnectionManager connectionManager,
                                  FirmwareVersionProvider firmwareVersionProvider, SlotIdReader slotIdReader,
                                  AccessPointSettingsReceiver settingsReceiver) {
        super(slotPipeline, protocolSettingsProvider);
        this.pipelineProcessing = pipelineProcessing;
        this.accessPointId = accessPointId;
        this.connectionManager = connectionManager;
        
        this.activeCommandsLogic = new ActiveCommandLogicThinAP();
        
        this.firmwareVersionProvider = firmwareVersionProvider;
        this.slotIdReader = slotIdReader;
        this.softSynchronizer = softSynchronizer;
        this.settingsReceiver = settingsReceiver;
        
        this.featureSet = new HashSet<>();
    }

    @Override
    public void accept(TCPPacket packet) {
        // An IOException while parsing is logged and the packet is dropped, so the receive
        // callback never throws it.
        try {
            handlePacket(packet.getSource(), packet);
        }
        catch (IOException ioe) {
            logger.logException(ioe);
        }
    }

    private void handlePacket(TCPSource source, TCPPacket packet) throws IOException {
        // After shutdown, incoming packets are ignored, so no further syncs are produced.
        if (shutdownRequested()) {
            return;
        }
        
        if (packet instanceof ThinAPReplyPacket) {
            final ThinAPReplyPacket replyPacket = (ThinAPReplyPacket) packet;
            logger.debug("Received replyPacket with firstSlotId = %d.", replyPacket.getFirstSlotId());

            // Reply slots are consecutive: entry idx belongs to firstSlotId + idx, mapped through
            // slotIdReader.
            final ReplyData[] replies = new ReplyData[replyPacket.getSlotReplyCount()];

            // One timestamp is shared by every reply, join request and event parsed from this
            // packet.
            DateTime now = DateTime.now();

            for (int idx = 0; idx < replyPacket.getSlotReplyCount(); ++idx) {
                replies[idx] = new ReplyData();
                replies[idx].slotId = slotIdReader.getSlotId(replyPacket.getFirstSlotId() + idx);

                final ByteArrayInputStream dataWrapper = new ByteArrayInputStream(replyPacket.getReplyDataByIdx(idx));
                final FrameInputStream is = new FrameInputStream(dataWrapper);

                //process status byte
                int requestStatusByte = is.readByte();

                // Status byte layout: 0x08 marks a UART error, 0x10 an occupied channel, 0x20
                // another sync, and the low three bits hold the transmission status. For example,
                // 0x2B gives other sync plus UART error with status code 3.
                replies[idx].uartReplyError = (requestStatusByte & 0x08) != 0;
                boolean otherSyncDetected = (requestStatusByte & 0x20) != 0;
                boolean channelOccupied = (requestStatusByte & 0x10) != 0;

                if (replies[idx].uartReplyError) {
                    logger.debug("UART reply received too late or was corrupt (slot %s)", replies[idx].slotId);
                }
                if (otherSyncDetected) {
                    replies[idx].problems.add(AccessPointProblem.OTHER_SYNC_DETECTED);
                }
                if (channelOccupied) {
                    replies[idx].problems.add(AccessPointProblem.CHANNEL_OCCUPIED);
                }

                replies[idx].transmissionStatus = TransmissionStatus.fromCode(requestStatusByte & 0x07);
                replies[idx].transmissionInfo = is.readTransmissionInfo();
                logger.debug("Transmission status: %s.", replies[idx].transmissionStatus);

                // Three reply slots are read in fixed order. Each non-null reply is stored at its
                // own reply slot index, and missing ones stay null.
                for (int replySlot = 0; replySlot < 3; replySlot++) {
                    Reply reply = SerialHelper.receiveReplyPacket(is, now, replySlot);
                    if (reply != null) {
                        replies[idx].replies[reply.getReplySlot()] = reply;
                    }
                }

                // Five join request slots are always read and stored as returned, including nulls.
                for (int joinSlot = 0; joinSlot < 5; joinSlot++) {
                    JoinRequest joinRequest = SerialHelper.receiveJoinRequest(is, now);
                    replies[idx].joinRequests[joinSlot] = joinRequest;
                }

                // The event section is read only for firmware at or above LABEL_EVENTS_VERSION.
                // Otherwise events stay unset and the part fields are read right after the join
                // requests.
                if (firmwareVersionProvider.getFirmwareVersion().isEqualOrNewer(
                        ProtocolSettings.LABEL_EVENTS_VERSION)) {
                    for (int eventSlot = 0; eventSlot < 5; eventSlot++) {
                        final EventPacket eventPacket = SerialHelper.receiveLabelEvent(is, now);
                        replies[idx].events[eventSlot] = eventPacket;
                    }
                }

                // read part id and part count
                replies[idx].nextPartId = is.readWord();
                // Part id (word) and part count (byte) close each slot's data. They are logged
                // only when either is nonzero.
                replies[idx].partCount = is.readByte();

                if (replies[idx].nextPartId > 0 || replies[idx].partCount > 0) {
                    logger.debug("Part = %d, Count = %d.", replies[idx].nextPartId, replies[idx].partCount);
                }
            }

            // Parsing happens outside the pipeline lock. The finished batch is then added and
            // answered in one call.
            addRepliesAndForwardSyncPackets(replyPacket, replies, now);

        }
        else if (packet instanceof ThinAPUpdatePacket) {
            ThinAPUpdatePacket updatePacket = (ThinAPUpdatePacket) packet;

            logger.info("Received ThinAPUpdatePacket.", updatePacket.getChannel());

            // An out-of-range channel value surfaces as ArrayIndexOutOfBoundsException from
            // intToChannel. It is logged and the channel setting is left unchanged.
            try {
                final WirelessChannel channel = ChannelUtils.intToChannel(updatePacket.getChannel());

                settingsReceiver.updateChannel(channel);
            }
            catch (ArrayIndexOutOfBoundsException e) {
                logger.error("Got invalid channel in update packet.");
            }
        }
    }

    /**
     * Builds one sync for every pipeline position starting at nextSyncToSend, advancing it each
     * time, then sends them all as one message. isFirst only sets the initial flag in the header.
     */
    private void sendInitialSyncPacket(boolean isFirst) {

        DateTime now = DateTime.now();

        List<SyncPacket> syncs = new LinkedList<>();

        synchronized (slotPipeline) {
            for (int idx = 0; idx < slotPipeline.getSize(); ++idx) {
                syncs.add(getSyncPacketForThinAP(nextSyncToSend, 0, now));

                nextSyncToSend = nextSyncToSend.next();
            }
        }

        assembleAndForward(syncs, isFirst);
    }

    private void addRepliesAndForwardSyncPackets(ThinAPReplyPacket replyPacket, ReplyData[] replyData, DateTime now) {

        List<SyncPacket> syncs = new LinkedList<>();

        // All replies are added under the pipeline lock before any decision about the next syncs.
        synchronized (slotPipeline) {
            for (ReplyData data : replyData) {
                addRepliesForThinAP(data.slotId, data.transmissionStatus, data.transmissionInfo, data.replies, data
                        .joinRequests, data.events, data.uartReplyError, data.problems);
            }
        }

        if (replyData.length > 0) {
            // valid block slot
            SlotId newSlotRequest = replyData[0].slotId;

            // A gap in the slot sequence is only logged. Nothing is sent and lastRequestedSlot
            // stays put, so with lastRequestedSlot 10, a reply starting at 12 gets no answer.
            if (!newSlotRequest.isNextOf(lastRequestedSlot)) {

                logger.warn("Next slot was not the expected slot ThinAP 2.0 protocol error.");
            }
            else {
                // A restart slot takes precedence over the regular answer, even when replies are
                // present.
                if (replyPacket.isRestartSlotSet()) {
                    reinitializeAndRestart(new SlotId(replyPacket.getRestartSlotId()));
                }
                else {

                    // Registers the last queued fill command index with the synchronizer, paired
                    // with provide() in TCPSlotPipelineProcessing, before syncs are pulled.
                    softSynchronizer.want(commandCreator.getLastSyncQueueCommandIdx());

                    synchronized (slotPipeline) {
                        // One new sync is produced per replied slot. Four replies yield four
                        // syncs, starting at nextSyncToSend.
                        for (int idx = 0; idx < replyData.length; ++idx) {
                            syncs.add(getSyncPacketForThinAP(nextSyncToSend, 0, now));

                            nextSyncToSend = nextSyncToSend.next();
                        }
                    }

                    // Advances even if shutdown then suppresses sending, so the sequence stays
                    // consistent with what was requested.
                    lastRequestedSlot = replyData[replyData.length - 1].slotId;

                    if (!shutdownRequested()) {
                        assembleAndForward(syncs, false);
                    }
                }
            }
        }
        else if (replyPacket.isRestartSlotSet()) {
            // An empty reply with a restart slot still restarts the cycle.
            reinitializeAndRestart(new SlotId(replyPacket.getRestartSlotId()));
        }
        else {
            logger.error(
                    "Got ThinAPReplyPacket witch did not have a restart slot set and also didn't have any reply data. "
                            + "Should never happen!");
        }
    }

    /**
     * Order matters here. The pipeline is reinitialized and waited on first, and lastRequestedSlot
     * is set to the slot before newSlotId, so the first reply must start there. Command tracking
     * and the synchronizer are reset before the two initial batches go out. For example, with
     * newSlotId 100, lastRequestedSlot becomes 99 and the first batch covers 100 onward.
     */
    public void reinitializeAndRestart(SlotId newSlotId) {
        nextSyncToSend = newSlotId;

        logger.info("Reinitialize and restart.");

        logger.info("Sending new initial sync packets with starting slot: %s", nextSyncToSend);

        pipelineProcessing.reInitializeAndWait(newSlotId);

        lastRequestedSlot = nextSyncToSend.previous(1);

        activeCommandsLogic.reset();
        commandCreator.reset();
        softSynchronizer.reset();

        sendInitialSyncPacket(true);
        sendInitialSyncPacket(false);
    }

    /**
     * Message layout: a 4-byte length, the fixed header, optional masks, every non-skipped sync,
     * then a data section for data-init syncs.
     */
    private void assembleAndForward(List<SyncPacket> syncs, boolean isInitialSyncBatch) {
        try {
            
            final ProtocolSettings protocolSettings = getProtocolSettings();
    
            LinkedList<SyncPacket> syncsWithData = new LinkedList<>();
            // Bit i stands for the sync at position i in the list. Skipping syncs 2 and 5 leaves
            // the send mask at 0xFFDB, while the join mask gets bits only for skipped syncs that
            // allow joins.
            int syncSendMask = 0xFFFF;
            int emptySyncJoinMask = 0;
            
            int emptySyncs = 0;
            int syncsDataLength = 0;

            boolean emptySyncOptimizationEnabled = featureSet.contains(Feature.EMPTY_SYNC_OPTIMIZATION);
            boolean joinAllowedFlagSet = featureSet.contains(Feature.JOIN_ALLOWED_FLAG);
            
            // Skipping applies only outside initial batches, only when the access point supports
            // it, and only while channel and reply status match the last written sync.
            boolean skipEmptySyncs = emptySyncOptimizationEnabled 
                    && !isInitialSyncBatch
                    && this.channel == protocolSettings.getLogicalChannel()
                    && this.replyStatus == SerialHelper.getReplyStatus(protocolSettings);
            
            for(SyncPacket sync : syncs) {

                if(sync.getCommandType().isDataInit()) {
                    syncsWithData.add(sync);
                    syncsDataLength += sync.getDataCommand().getDataLength();
                }

                if(skipEmptySyncs && sync.getCommandType().isEmpty()) {
                    emptySyncs++;
                    syncSendMask &= ~(1 << syncs.indexOf(sync));
                    if(sync.isJoinRequestAllowed()) {
                        emptySyncJoinMask |= (1 << syncs.indexOf(sync));
                    }
                }
                
            }

            syncsDataLength += syncsWithData.size() * (SYNC_PACKET_DATA_HEADER_LENGTH);    //data headers
            // Counts 16 sync positions minus the skipped ones at 72 bytes each. With three syncs
            // skipped this gives 13 * 72 = 936.
            int syncsLength = (16 - emptySyncs) * (SYNC_HEADER_LENGTH + SYNC_COMMANDS_LENGTH + SYNC_KEYS_LENGTH);
            
            // packetLength excludes the leading 4-byte length field, which the buffer capacity
            // adds separately.
            final int packetLength = SYNC_PACKET_FIXED_DATA_LENGTH  //SyncPacket Header
                    + syncsLength                                   //regular sync data (reduced by emptySyncs)            
                    + syncsDataLength                               //prefixed data starting after the slot sync packets
                    + ((emptySyncs > 0) ? SYNC_PACKET_EMPTY_MASK_LENGTH : 0)
                    + ((emptySyncs > 0 && joinAllowedFlagSet) ? SYNC_PACKET_JOIN_ALLOWED_LENGTH : 0);
            
            // 4 bytes for the leading packet length
            final ExposedByteArrayOutputStream exposedOutputStream = new ExposedByteArrayOutputStream(
                            4 + packetLength);
            final FrameOutputStream os = new FrameOutputStream(exposedOutputStream);
    
            int syncLength = SYNC_HEADER_LENGTH + SYNC_COMMANDS_LENGTH + SYNC_KEYS_LENGTH;
            
            if(emptySyncOptimizationEnabled) {
                // With the feature on, the per-sync length is shifted left by six and the low bit
                // flags skipped syncs: 72 << 6 = 4608, or 4609 when some were skipped.
                syncLength = (syncLength << 6) | ((emptySyncs > 0) ? 1 : 0);
            }

            os.writeInteger32(packetLength);
            os.writeByte(ThinAPPacketIdentifier.SYNC.header());

            os.writeByte((isInitialSyncBatch) ? 1 : 0);

            // syncs must be non-empty, because get(0) supplies the batch's first slot for both
            // this header field and the data offsets.
            os.writeWord(slotIdReader.getSlotIdForThinAp(syncs.get(0).getSlotId().getId()));

            // The count includes skipped syncs. The send mask tells which of them are actually
            // present.
            os.writeByte(syncs.size());

            os.writeWord(syncLength);
    
            // These conditions mirror the mask terms in packetLength, so the written size matches
            // the declared length.
            if(emptySyncs > 0) {
                os.writeWord(syncSendMask);
                if(joinAllowedFlagSet) {
                    os.writeWord(emptySyncJoinMask);
                }
            }

            for (SyncPacket sync : syncs) {
                
                // Uses the same test as the counting loop, so exactly the syncs counted in
                // syncsLength are written.
                if(skipEmptySyncs && sync.getCommandType().isEmpty()) {
                    continue;
                }
                
                final int replyStatus = SerialHelper.getReplyStatus(protocolSettings);
                final int slotInfoWord = slotIdReader.getSlotInfoWordForThinAp(sync.getSlotId().getId(), sync);

                // now send out sync data
                // write sync header and type
                os.writeByte(0xAF);

                os.writeWord(slotInfoWord);
                os.writeByte(protocolSettings.getLogicalChannel());
                os.write(replyStatus);
    
                SyncPacketHelper.sendCommands(sync, os);
                SyncPacketHelper.sendKeys(sync, os);
    
                // Updated per written sync, so after the loop it holds the values of the last sync
                // sent.
                this.channel = protocolSettings.getLogicalChannel();
                this.replyStatus = replyStatus;
            }

            // Each data entry's offset is relative to the first slot and written as one byte. A
            // first slot of 40 and a data sync at 43 give an offset of 3.
            os.write(syncsWithData.size());

            for (SyncPacket sync : syncsWithData) {
                os.write(sync.getSlotId().getId() - syncs.get(0).getSlotId().getId());
                os.writeInteger32(sync.getDataCommand().getDataLength());
                os.writeBytes(sync.getDataCommand().getDataBytes());
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Sending SYNC message.Length = %d\n", exposedOutputStream.size());
            }
    
            // Only the filled size of the backing array is forwarded. On IOException the message
            // is logged and not sent.
            connectionManager.forwardMessage(exposedOutputStream.getBackingArray(), exposedOutputStream.size(), accessPointId);
        }
        catch (IOException ioe) {
            logger.logException(ioe);
        }
    }

    /**
     * A missing sync, or one for a different slot, is replaced by an invalid sync for the
     * requested slot. Data-init syncs are registered as active commands so their later reply can
     * be matched.
     */
    protected SyncPacket getSyncPacketForThinAP(SlotId slotId, int blockedSlots, DateTime now) {

        final ProtocolSettings protocolSettings = protocolSettingsProvider.getProtocolSettings();

        SyncPacket syncPacket = slotPipeline.getSyncForForwarding(slotId);

        if (syncPacket == null) {
            logger.info("Sync queue is empty at slot %s", slotId);

            return SyncPacket.createInvalid(slotId, protocolSettings.getSyncProfile(), 3);
        }

        if (!syncPacket.getSlotId().equals(slotId)) {
            logger.info("Sync did not match slot %s!", slotId);
            // return invalid sync packet
            return SyncPacket.createInvalid(slotId, protocolSettings.getSyncProfile(), 3);
        }

        if (syncPacket.getCommandType().isDataInit()) {
            final DataCommand dataCommand = syncPacket.getDataCommand();
            // must be added to active commands
            activeCommandsLogic.add(new ActiveDataCommand(dataCommand, slotId));
        }

        return syncPacket.withCorrectCommandType();
    }

    /**
     * Resolves the slot's active command with the reported status. When there is none,
     * ActiveDataCommand.EMPTY supplies the transmission slots and command id for the queue entry,
     * which is keyed by slotId.forReply().
     */
    protected void addRepliesForThinAP(SlotId slotId, TransmissionStatus transmissionStatus,
                                       TransmissionInfo transmissionInfo, Reply[] replies,
                                       JoinRequest[] joinRequests, EventPacket[] events, boolean uartError,
                                       Collection<AccessPointProblem> problems) {

        CommandProcessResult result = activeCommandsLogic.delayedProcess(slotId, transmissionStatus);
        
        ActiveDataCommand tempCommand = (result.getCurrentCommand() != null) ? result.getCurrentCommand() : ActiveDataCommand.EMPTY;
        
        slotPipeline.addReplies(new ReplyQueueEntry(slotId.forReply(), transmissionStatus, transmissionInfo,
                tempCommand.getTransmissionSlots(), replies, joinRequests, events, uartError, problems,
                tempCommand.getCommandId(), result.getErrorType(), result.getErrorCommandId()), commandCreator);
    }

    public int getApId() {
        return accessPointId;
    }
    
    /**
     * Returns a read-only view. setFeatureSet stores the caller's set itself, so the caller's
     * later changes show through.
     */
    public Set<Feature> getFeatureSet() {
        return Collections.unmodifiableSet(featureSet);
    }
    
    public void setFeatureSet(Set<Feature> featureSet) {
        this.featureSet = featureSet;
    }

}
