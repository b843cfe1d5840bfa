/*
 * Receives TCP packets through accept and reports an id through getApId.
 */
package at.draverel.toolkit.tcp.thinap;

import at.draverel.toolkit.tcp.TCPPacket;

public interface PacketDestinationStrategy {

    public int getApId();

    public void accept(TCPPacket packet);

}
