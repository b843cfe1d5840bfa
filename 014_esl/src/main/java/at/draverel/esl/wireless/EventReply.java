/*
 * Reply to an event that also carries a Ping status; its text appends the ping after the reply
 * fields, printing null if none is set.
 */
package at.draverel.esl.wireless;

public class EventReply extends Reply {

    private final Ping ping;

    public EventReply(Address receiverAddress, boolean acknowledge,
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
