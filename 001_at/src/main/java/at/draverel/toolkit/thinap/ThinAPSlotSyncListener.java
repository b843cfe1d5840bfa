/*
 * Callback that receives the raw slot-sync bytes from the controller.
 */
package at.draverel.toolkit.thinap;

public interface ThinAPSlotSyncListener {

  void handleSlotSync(byte[] controllerSlotSyncData);

}
