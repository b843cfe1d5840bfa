/*
 * Common entry point through which a sender's slot-sync bytes reach an exchanger.
 */
package at.draverel.toolkit.thinap;

public interface RequestReceiver {

  void receiveSlotRequest(byte[] senderSlotSyncData);

}
