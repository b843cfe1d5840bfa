/*
 * Base reply whose payload is a status ping. The ping is encoded with Ping.toBytes into the
 * reply's data bytes, and the object is kept so that toString can append its fields.
 */
package at.draverel.esl.wireless;

public abstract class AbstractPingReply extends Reply {
	
	private final Ping ping;
	
	public AbstractPingReply(final Address receiverAddress, final boolean acknowledge, final int replySlot, final int commandId, final Ping ping) {
		super(receiverAddress, acknowledge, replySlot, commandId, ping.toBytes());
		
		this.ping = ping;
	}
	
	@Override
	public String toString() {
		return super.toString() + ", " + ping.toString();
	}
	
}
