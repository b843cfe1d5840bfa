/*
 * Callbacks that SimplisticUDPHandler raises for init packets, lost connections, packets from a
 * different controller and slot syncs.
 */
package at.draverel.toolkit.thinap;

import at.draverel.toolkit.udp.RemoteUDPHost;

public interface ThinAPListener extends ThinAPSlotSyncListener {

  void receivedInitFrom(RemoteUDPHost remoteUDPHost);

  void detectedLossOfConnectionFor(RemoteUDPHost remoteUDPHost, boolean detectedAfterEstablishing);

  void receivedPacketFromDifferentController();

}
