/*
 * Reply variant used for joins. It adds nothing to AbstractPingReply and differs from it only in
 * type.
 */
package at.draverel.esl.wireless;

public class JoinReply extends AbstractPingReply {
	
	public JoinReply(final Address receiverAddress, final boolean acknowledge, final int replySlot, final int commandId, final Ping ping) {
		super(receiverAddress, acknowledge, replySlot, commandId, ping);
	}
	
}
