/*
 * Receives binary ThinAP packets together with the TCP source they arrived from, and accepts a
 * destination for them.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.toolkit.tcp.TCPSource;
import at.draverel.toolkit.tcp.thinap.ThinAPPacket;

public interface BinaryPacketHandling extends PacketDestinationStrategyReceiver {

    void handlePacket(TCPSource source, ThinAPPacket packet);

}
