/*
 * Carries a reply packet for a receiver address: whether it acknowledges, its reply slot, a
 * command id and a payload. Everything is fixed at construction except the protocol id, which can
 * be set later.
 */
package at.draverel.esl.wireless;

import at.draverel.esl.type.ProtocolId;

public class Reply extends Packet {

  private final int commandId;
  private final int replySlot;
  private final boolean acknowledge;
  private final byte[] data;
  /**
   * Stays UNKNOWN until setProtocolId is called; toString shows neither this nor the payload.
   */
  private ProtocolId protocolId = ProtocolId.UNKNOWN;

  public Reply(Address receiverAddress, boolean acknowledge, int replySlot, int commandId, byte[] data) {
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
    // Returns the array given to the constructor itself, so a caller that writes to it changes
    // this reply's payload.
    return data;
  }

  public void setProtocolId(ProtocolId protocolId) {
    this.protocolId = protocolId;
  }

  public ProtocolId getProtocolId() {
    return protocolId;
  }

  @Override
  public String toString() {
    return String.format("%s replySlot=%d, ack=%b, commandId=%d", super.toString(), replySlot, acknowledge, commandId);
  }
}
