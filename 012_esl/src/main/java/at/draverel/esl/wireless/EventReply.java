/*
 * Reply variant used for events. It adds nothing to AbstractPingReply and differs from it only in
 * type.
 */
package at.draverel.esl.wireless;

public class EventReply extends AbstractPingReply {
	
	public EventReply(final Address receiverAddress, final boolean acknowledge, final int replySlot, final int commandId, final Ping ping) {
		super(receiverAddress, acknowledge, replySlot, commandId, ping);
	}
	
}
