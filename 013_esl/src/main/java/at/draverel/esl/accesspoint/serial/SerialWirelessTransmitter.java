/*
 * Serves one slot request per call from the serial transmitter board. It reads the slot id and
 * checks it against the last slot seen, then reads the status byte, transmission info, reply, join
 * and event packets in a fixed sequence. These are handed to the base WirelessTransmitter to
 * obtain a sync packet, which is then written out as the reply frame. latestRequestedSlotId is the
 * state kept between calls: gaps of up to 64 slots are bridged with a faked reply per missing
 * slot, and larger gaps reinitialize the slot pipeline.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.esl.accesspoint.AccessPointProblem;
import at.draverel.esl.accesspoint.DefaultSlotIdReader;
import at.draverel.esl.accesspoint.ProtocolSettings;
import at.draverel.esl.accesspoint.ProtocolSettingsProvider;
import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.accesspoint.SlotIdReader;
import at.draverel.esl.accesspoint.SlotPipelineProcessing;
import at.draverel.esl.accesspoint.TransmissionStatus;
import at.draverel.esl.accesspoint.WirelessTransmitter;
import at.draverel.esl.accesspoint.command.SyncCommandType;
import at.draverel.esl.accesspoint.command.SyncPacket;
import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;
import at.draverel.esl.core.ESLException;
import at.draverel.esl.core.TransmissionInfo;
import at.draverel.esl.wireless.EventPacket;
import at.draverel.esl.wireless.JoinRequest;
import at.draverel.esl.wireless.Reply;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class SerialWirelessTransmitter extends WirelessTransmitter {

    private static ESLLogger logger = ESLLogger.getLogger( SerialWirelessTransmitter.class );

    /**
     * Null until the first request arrives; afterwards it holds the slot id of the most recent
     * request once its gap check is done.
     */
    private SlotId latestRequestedSlotId = null;

    private SlotPipelineProcessing slotPipelineProcessing;
    private final SlotIdReader slotIdReader;
    /**
     * When false, the five event packets are not read, so the part id and part count are read from
     * where the events would otherwise begin.
     */
    protected boolean labelEventsEnabled;

    public SerialWirelessTransmitter( SlotPipeline slotQueue, SlotPipelineProcessing slotPipelineProcessing, ProtocolSettingsProvider protocolSettingsProvider ) {

        // Defaults: label events enabled and a DefaultSlotIdReader.
        this( slotQueue, slotPipelineProcessing, protocolSettingsProvider, true, new DefaultSlotIdReader() );
    }

    public SerialWirelessTransmitter( SlotPipeline slotQueue, SlotPipelineProcessing slotPipelineProcessing, ProtocolSettingsProvider protocolSettingsProvider, boolean labelEventsEnabled, SlotIdReader slotIdReader ) {

        super( slotQueue, protocolSettingsProvider );

        this.slotPipelineProcessing = slotPipelineProcessing;
        this.labelEventsEnabled = labelEventsEnabled;
        this.slotIdReader = slotIdReader;
    }

    /**
     * Example: latest 10 and new 14 give a small diff, so the loop fakes replies for 11, 12 and
     * 13, then stops because 14 follows 13. The loop ends only once next() reaches the slot just
     * before slotId.
     */
    private void reinitOrPretend( int diff, SlotId slotId ) {
        // Large gaps reinitialize the pipeline, small gaps are bridged with faked replies

        if ( diff > 64 ) {
            SlotId startSlotId = SlotPipelineProcessing.calculateStartSlotId( slotId );
            slotPipelineProcessing.reInitializeAndWait( startSlotId );

            logger.warn( "Reinint at slot %s with start slot %s (diff = %d).", slotId, startSlotId, diff );
        } else {
            // Simulate replies of skipped slots using the given slot ids
            logger.info( "Faking replies from %s (including) to %s (excluding). Slot mismatches to be expected.", latestRequestedSlotId, slotId );
            while ( !slotId.isNextOf( latestRequestedSlotId ) ) {
                latestRequestedSlotId = latestRequestedSlotId.next();
                pretendAddReply( latestRequestedSlotId );
            }
        }
    }

    public void receiveNextSlot( UartSlotRequest slotRequest, UartSlotReply slotReply, boolean toSend ) throws IOException, ESLException {

        FrameInputStream inputStream = slotRequest.getStream();
        FrameOutputStream outputStream = slotReply.getStream();

        int rawSlotId = slotIdReader.readRawSlotId( inputStream );
        SlotId slotId = slotIdReader.getSlotId( rawSlotId );

        if ( logger.isDebugEnabled() ) {
            logger.debug( "Next slot is %s", slotId );
        }

        if ( latestRequestedSlotId != null ) {
            if ( !slotId.isNextOf( latestRequestedSlotId ) ) {

                logger.info( "reinitOrPretend = %s (latest), %s (new) - (latestProvided)", latestRequestedSlotId, slotId );

                int diff = latestRequestedSlotId.differenceTo( slotId );

                reinitOrPretend( diff, slotId );
            }
        } else {
            // On the first request, a cycle start is accepted as is. Otherwise the previous slot
            // is taken to be SlotId.ZERO, so slots after ZERO up to slotId are faked, or the
            // pipeline is reinitialized if the gap exceeds 64.
            if ( !slotId.isCycleStart() ) {
                // First request after startup is not at a cycle start: bridge from slot zero
                latestRequestedSlotId = SlotId.ZERO;
                logger.info( "reinitOrPretend = %s (latest), %s (new)", latestRequestedSlotId, slotId );

                int diff = latestRequestedSlotId.differenceTo( slotId );

                reinitOrPretend( diff, slotId );
            }
        }
        // Updated before the shutdown check, so a request dropped during shutdown still advances
        // the tracked slot.
        latestRequestedSlotId = slotId;

        // During shutdown the call returns without reading the rest of the request and without
        // writing any reply.
        if ( shutdownRequested() ) {
            return;
        }

        DateTime now = DateTime.now();
        slotTimerTick( slotId, now );

        // Bit 0x08 marks a UART reply error, 0x10 an occupied channel and 0x20 another sync; the
        // low three bits are the transmission status. Example: 0x2B gives a reply error, another
        // sync and status code 3.
        int requestStatusByte = inputStream.readByte();

        boolean uartReplyError = ( requestStatusByte & 0x08 ) != 0;
        boolean otherSyncDetected = ( requestStatusByte & 0x20 ) != 0;
        boolean channelOccupied = ( requestStatusByte & 0x10 ) != 0;

        List<AccessPointProblem> problems = new ArrayList<AccessPointProblem>();
        // A UART error is only logged here and is not added to problems; it reaches the base class
        // as the uartReplyError flag.
        if ( uartReplyError ) {
            logger.info( "UART reply received too late or was corrupt (slot %s)", slotId );
        }
        if ( otherSyncDetected ) {
            problems.add( AccessPointProblem.OTHER_SYNC_DETECTED );
        }
        if ( channelOccupied ) {
            problems.add( AccessPointProblem.CHANNEL_OCCUPIED );
        }

        // the lower three bits carry the transmission status
        TransmissionStatus transmissionStatus = TransmissionStatus.fromCode( requestStatusByte & 0x07 );

        TransmissionInfo transmissionInfo = inputStream.readTransmissionInfo();

        Reply[] replies = new Reply[ 3 ];
        JoinRequest[] joinRequests = new JoinRequest[ 5 ];
        EventPacket[] events = new EventPacket[ 5 ];

        // Three reply packets are always read in sequence. Each is stored at the reply slot it
        // reports rather than at the loop index, so a later packet with the same slot overwrites
        // an earlier one. Slots with no packet stay null.
        for ( int replySlot = 0; replySlot < 3; replySlot++ ) {
            Reply reply = SerialHelper.receiveReplyPacket( inputStream, now, replySlot );

            if ( reply != null ) {
                int replySlotIndex = reply.getReplySlot();
                if ( replySlotIndex < 0 || replySlotIndex >= replies.length ) {
                    logger.warn( "Ignoring reply with invalid reply slot %d (slot %s)", replySlotIndex, slotId );
                    continue;
                }

                // Place the reply at its own reply slot position
                replies[ replySlotIndex ] = reply;

                if ( logger.isDebugEnabled() ) {
                    logger.debug( reply.toString() );
                }
            }
        }

        // Five join request entries are always read, and each is stored at its read position.
        for ( int joinSlot = 0; joinSlot < 5; joinSlot++ ) {
            JoinRequest joinRequest = SerialHelper.receiveJoinRequest( inputStream, now );
            joinRequests[ joinSlot ] = joinRequest;
        }

        if ( labelEventsEnabled ) {
            for ( int eventSlot = 0; eventSlot < 5; eventSlot++ ) {
                EventPacket eventPacket = SerialHelper.receiveLabelEvent( inputStream, now );
                events[ eventSlot ] = eventPacket;
            }
        }

        // The board's request for scheduled data parts, passed to sendScheduledData when the reply
        // is written.
        int nextPartId = inputStream.readWord();
        int partCount = inputStream.readByte();

        ProtocolSettings protocolSettings = getProtocolSettings();

        SyncPacket syncPacket = addRepliesAndGetSyncPacket( slotId, transmissionStatus, transmissionInfo, replies, joinRequests, events, uartReplyError, problems, now );

        if ( logger.isDebugEnabled() && syncPacket.getCommandType() != SyncCommandType.EMPTY ) {
            logger.debug( "Slot %s: SYNC %s", slotId, syncPacket.getCommandType().toString() );
        }

        // Nothing is written when the sync packet is invalid or toSend is false, although the
        // whole request has already been read. The reply is written in this order: the 0xAF byte,
        // the slot info word, the logical channel, the reply status byte, three command slots,
        // three key slots, and then the data section.
        if ( syncPacket.isValid() && toSend ) {
            int replyStatusByte = SerialHelper.getReplyStatus( protocolSettings );

            int slotInfoWord = slotIdReader.getSlotInfoWord( rawSlotId, syncPacket );

            // send slot info
            outputStream.writeByte( 0xAF );

            outputStream.writeWord( slotInfoWord );

            // send reply mode
            outputStream.writeByte( protocolSettings.getLogicalChannel() );
            outputStream.writeByte( replyStatusByte );

            // send commands
            SyncPacketHelper.sendCommands( syncPacket, outputStream );

            // send keys
            SyncPacketHelper.sendKeys( syncPacket, outputStream );

            // send scheduled data
            SyncPacketHelper.sendScheduledData( nextPartId, partCount, getActiveDataCommand(), outputStream );
        }
    }

    @Override
    public void shutdown() {
        super.shutdown();

        logger.info( "Serial wireless transmitter terminated" );
    }
}
