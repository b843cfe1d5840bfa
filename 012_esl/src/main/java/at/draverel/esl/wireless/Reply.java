/*
 * Packet to a receiver that carries a command id, a reply slot, an acknowledge flag and raw
 * payload bytes, all fixed at construction. The payload array is stored and returned as the same
 * reference, so callers share it.
 */
package at.draverel.esl.wireless;

public class Reply extends Packet {
	
	private final int commandId;
	private final int replySlot;
	private final boolean acknowledge;
	private final byte[] data;
	
	public Reply(final Address receiverAddress, final boolean acknowledge, final int replySlot, final int commandId, final byte[] data) {
		super(receiverAddress);
		this.acknowledge = acknowledge;
		this.replySlot = replySlot;
		this.commandId = commandId;
		this.data = data;
	}
	
	public int getReplySlot() {
		return replySlot;
	}
	
	public boolean isAcknowledged() {
		return acknowledge;
	}
	
	public int getCommandId() {
		return commandId;
	}
	
	public byte[] getData() {
		return data;
	}
	
	@Override
	public String toString() {
		// The payload bytes are not part of the text.
		return String.format("%s replySlot=%d, ack=%b, commandId=%d", super.toString(), replySlot, acknowledge, commandId);
	}
	
}
