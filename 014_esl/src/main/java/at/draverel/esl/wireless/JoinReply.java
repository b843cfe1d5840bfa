/*
 * Reply to a join request that also carries a Ping status, which toString appends after the reply
 * fields.
 */
package at.draverel.esl.wireless;

public class JoinReply extends Reply {

    private final Ping ping;

    public JoinReply(Address receiverAddress, boolean acknowledge,
                     int replySlot, int commandId, Ping ping) {
        super(receiverAddress, acknowledge, replySlot, commandId);
        this.ping = ping;
    }

    public Ping getPing() {
        return ping;
    }

    @Override
    public String toString() {
        return super.toString() + ", " + ping;
    }
}
