/*
 * Callback for received packets; SimplePacketFilter both implements it and forwards packets to
 * registered ones.
 */
package at.draverel.esl.wireless;

public interface PacketListener {

    public void receivedPacket(Packet packet);
}
