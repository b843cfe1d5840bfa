package at.draverel.esl.wireless;

/**
 * Plain ping reply; the payload is the four ping bytes.
 */
public class PingReply extends AbstractPingReply {

    public PingReply(final Address receiverAddress, final boolean acknowledge, final int replySlot, final int commandId, final Ping ping) {
        super(receiverAddress, acknowledge, replySlot, commandId, ping);
    }

}
