/*
 * Base reply packet: adds an acknowledge flag, a reply slot and a command id to a packet, all
 * fixed at construction.
 */
package at.draverel.esl.wireless;

public class Reply extends Packet {

    private final int commandId;

    private final int replySlot;

    private final boolean acknowledge;

    public Reply(Address receiverAddress, boolean acknowledge, int replySlot,
                 int commandId) {
        super(receiverAddress);
        this.acknowledge = acknowledge;
        this.replySlot = replySlot;
        this.commandId = commandId;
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

    @Override
    public String toString() {
        // Appends the fields to the packet text, e.g. "[  PingReply 00000000 : 12345678]
        // replySlot=3, ack=true, commandId=7".
        return String
                .format("%s replySlot=%d, ack=%b, commandId=%d",
                        super.toString(), replySlot, acknowledge,
                        commandId);
    }
}
