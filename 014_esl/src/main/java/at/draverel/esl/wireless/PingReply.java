/*
 * Reply to a ping carrying a Ping status; toString appends it and throws NullPointerException if
 * the ping is null.
 */
package at.draverel.esl.wireless;

public class PingReply extends Reply {

    private final Ping ping;

    public PingReply(Address receiverAddress, boolean acknowledge,
                     int replySlot, int commandId, Ping ping) {
        super(receiverAddress, acknowledge, replySlot, commandId);
        this.ping = ping;
    }

    public Ping getPing() {
        return ping;
    }

    @Override
    public String toString() {
        return super.toString() + ", " + ping.toString();
    }
}
