/*
 * Converts wireless packet objects to and from the byte layout of serial frames, and builds the
 * reply-status bit field. The receive methods read every field of an entry before deciding whether
 * it is usable, so the stream stays aligned even when they return null. The send methods replace a
 * null packet with a shared empty placeholder, so a slot is still written with its full layout;
 * the empty reply carries version 0, which receiveReplyPacket recognises and skips.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.esl.accesspoint.ProtocolSettings;
import at.draverel.esl.type.ProtocolId;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.EventPacket;
import at.draverel.esl.wireless.JoinRequest;
import at.draverel.esl.wireless.Reply;
import at.draverel.esl.wireless.RxMetrics;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;

import org.joda.time.DateTime;

public class SerialHelper {

	/**
	 * Log output from these helpers appears under the transmitter's logger name.
	 */
	private static ESLLogger logger = ESLLogger.getLogger(SerialWirelessTransmitter.class);
	
	public static final int PROTOCOL_VERSION = 3;
    public static final int PROTOCOL_ID_CONSUMER = 1;
    public static final int PROTOCOL_ID_RETAIL = 0;
    public static final int PROTOCOL_ID_PROFILES = 2;
	
	public static final int HEADER_ACK_MASK = 0x10;
	public static final int REPLY_SLOT_MASK = 0x03;	
	
	public static final int MAX_PAYLOAD_SIZE = 32;
	public static final int MAX_WINDOW_SIZE = 14;
	public static final int TRANSMISSION_STATUS_MASK = 0x07;	
	public static final int UART_REQUEST_LAST_SLOT_REPLY_ERROR_MASK = 0x08;
	public static final int UART_REQUEST_OTHER_SYNC_DETECTED_MASK = 0x20;
	public static final int UART_REQUEST_CHANNEL_OCCUPIED_MASK = 0x10;
	public static final int UART_REQUEST_JOIN_REQUEST_ALLOWED = 0x02;
	
	/**
	 * Shared placeholders written when there is nothing to send; the static block gives each one
	 * an undefined sender address, and the reply also gets zero metrics.
	 */
	private static final Reply EMPTY_REPLY = new Reply(Address.UNDEFINED, false, 0, 0, new byte[4]);
	private static final JoinRequest EMPTY_JOIN_REQUEST = new JoinRequest(Address.UNDEFINED);
	private static final EventPacket EMPTY_EVENT_PACKET = new EventPacket(Address.UNDEFINED, 0, 0);
	
	static {
	    EMPTY_REPLY.setRxMetrics(new RxMetrics(0, 0));	    
	    EMPTY_REPLY.setSenderAddress(Address.UNDEFINED);
	    EMPTY_JOIN_REQUEST.setSenderAddress(Address.UNDEFINED);
	    EMPTY_EVENT_PACKET.setSenderAddress(Address.UNDEFINED);
	}
	
	public static int getReplyStatus(ProtocolSettings settings) {
		// Bit 0 is sync, bit 1 identify mode, bits 2 to 3 the protocol id, bit 4 join forbidden,
		// and bits 5 upward the power setting. Example: sync on, identify off, protocol 1, join
		// forbidden and power byte 2 give 1 | 4 | 16 | 64 = 0x55.
		int replyStatus =
		        getStatusFlag(settings.isSyncEnabled(), 0)
		        | getStatusFlag(settings.isIdentifyModeEnabled(), 1)
		        | (settings.getProtocolId() << 2)
		        | getStatusFlag(settings.isJoinForbidden(), 4)
		        | (settings.getRadioOutputPowerLevel().getOutputPowerSettingByte() << 5);
		return replyStatus;
	}

	public static int getStatusFlag(boolean value, int bitIndex) {
		return value ? 1 << bitIndex : 0;
	}
	
   	public static Reply receiveReplyPacket(FrameInputStream stream, DateTime now, int outerReplySlot) throws IOException {

		Address senderAddress = stream.readAddress();
        RxMetrics rxMetrics = stream.readRxMetrics();
        
        int version = stream.readByte();
        int header = stream.readByte();
		int replyFlags = stream.readByte();
		
		// Empty telegram without version and header byte, just skip the 4 bytes
    	if (version == 0 && header == 0) {
    		// Version, header and flag bytes are already read, so skipping 4 moves exactly past
    		// the data and keeps the next entry aligned.
    		stream.skipBytes(4);
    		return null;
    	}		
		
		// Skip reply, if have other version (allowed versions are 7, 3 or 11)
		if (version != 7 && version != 3 && version != 11) {
            // Versions 3, 7 and 11 are accepted; anything else has its data skipped and is
            // dropped.
            logger.warn("Received reply packet with unexpected version %d", version);
			stream.skipBytes(4);
			return null;
		}
	     
	    // Get protocol for the given version
	    ProtocolId protocolId = ProtocolId.fromVersion(PROTOCOL_VERSION, version);
				
		boolean acknowledge = (header & SerialHelper.HEADER_ACK_MASK) != 0;
		
		// Header 0x12 gives slot 2 with the acknowledge bit set.
		int replySlot = header & SerialHelper.REPLY_SLOT_MASK;
		// reply slot should 0,1,2 and not 3 (since there is no slot 3)
		// if thats the case, the reply is bypassed here
		if (replySlot == 3)					
		{
		    // for debugging, we read the next 4 bytes here
		    byte[] tempArray = new byte[4];
		    // These four bytes are consumed as the data field, so the stream stays aligned as in
		    // the other null returns.
		    stream.read(tempArray);
            logger.error("Received reply packet with invalid replySlot (outerReplySlot=%d): header=%02X, version=%02X, replySlot=%d, following bytes afterwards: %02X, %02X, %02X, %02X!", outerReplySlot, header, version, replySlot, tempArray[0], tempArray[1], tempArray[2],tempArray[3]);
		    return null;
		}
		
		// Only the low nibble of the flag byte is used.
		int commandId = replyFlags & 0x0F;
		
		byte[] data = new byte[4];
		stream.readBytes(data, 0, 4);
		
		Reply reply = new Reply(Address.UNDEFINED, acknowledge, replySlot, commandId, data);
		reply.setSenderAddress(senderAddress);
		reply.setRxMetrics(rxMetrics);
		reply.setProtocolId(protocolId);
		
		return reply;
	}

   	public static JoinRequest receiveJoinRequest(FrameInputStream stream, DateTime now) throws IOException {

		Address senderAddress = stream.readAddress();
		// The address bytes are consumed either way; a sender that is not a label yields null.
		if (senderAddress.isLabel())
		{
			JoinRequest joinRequest = new JoinRequest(Address.UNDEFINED);
		    joinRequest.setSenderAddress(senderAddress);		    
			return joinRequest;
		}	    
		return null;
	}
	
   	public static EventPacket receiveLabelEvent(FrameInputStream stream, DateTime now) throws IOException {

		Address senderAddress = stream.readAddress();
		int eventType = stream.readByte();
		int eventData = stream.read32BitWord();
		
		// Event type and data are read before the check, so a rejected entry still advances the
		// stream past its full length.
		if (senderAddress.isLabel())
		{
			EventPacket eventPacket = new EventPacket(Address.UNDEFINED, eventType, eventData);
			eventPacket.setSenderAddress(senderAddress);		
			return eventPacket;
		}	    
		return null;
	}
	
	public static void sendReplyPacket(Reply reply, FrameOutputStream stream) throws IOException {
		if (reply == null)
		{
			inner_sendReplyPacket(EMPTY_REPLY, stream);
		}
		else
		{
			inner_sendReplyPacket(reply, stream);
		}
	}
	
	private static void inner_sendReplyPacket(Reply reply, FrameOutputStream stream) throws IOException {
		stream.writeAddress(reply.getSenderAddress());		
		stream.writeRxMetrics(reply.getRxMetrics());
				
		// Version byte
        stream.writeByte(reply == EMPTY_REPLY ? 0 : SerialHelper.PROTOCOL_VERSION);

        // Send packet header
		int header = ((SerialHelper.HEADER_ACK_MASK | SerialHelper.REPLY_SLOT_MASK) & reply.getReplySlot()) | (reply.isAcknowledged() ? SerialHelper.HEADER_ACK_MASK : 0);		
		stream.write(header);
        stream.write(reply.getCommandId() & 0x0F);
        				
		// Send actual data		
		stream.write(reply.getData());
	}
	
	public static void sendJoinRequest(JoinRequest request, FrameOutputStream stream) throws IOException {
		if (request == null)
		{
		    inner_sendJoinRequest(EMPTY_JOIN_REQUEST, stream);
		}
		else
		{
		    inner_sendJoinRequest(request, stream);
		}
	}
	
	private static void inner_sendJoinRequest(JoinRequest request, FrameOutputStream stream) throws IOException {
        stream.writeAddress(request.getSenderAddress());
	}
	
	public static void sendLabelEvent(EventPacket packet, FrameOutputStream stream) throws IOException {
		if (packet == null)
		{
		    inner_sendLabelEvent(EMPTY_EVENT_PACKET, stream);
		}
		else
		{
		    inner_sendLabelEvent(packet, stream);
		}
	}
	
	private static void inner_sendLabelEvent(EventPacket packet, FrameOutputStream stream) throws IOException {
        stream.writeAddress(packet.getSenderAddress());
		stream.write(packet.getEventType());		
		stream.writeWord(packet.getEventData());
		// A zero word is written after the event data.
		stream.writeWord(0);
	}
}
