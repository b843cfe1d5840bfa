/*
 * Forwards binary packets to whichever destination was last set, attaching the TCP source first so
 * the destination can reply to it.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.toolkit.tcp.TCPSource;
import at.draverel.toolkit.tcp.thinap.PacketDestinationStrategy;
import at.draverel.toolkit.tcp.thinap.ThinAPPacket;

public class DefaultBinaryPacketHandling implements BinaryPacketHandling, PacketDestinationStrategyReceiver {

    private volatile PacketDestinationStrategy destination;

    @Override
    public void setPacketDestinationStrategy(PacketDestinationStrategy destination) {
        this.destination = destination;
    }

    @Override
    public void handlePacket(TCPSource source, ThinAPPacket packet) {
        // The volatile field is read once, so the null check and the call see the same
        // destination; with none set, the packet is dropped.
        PacketDestinationStrategy temp = destination;
        if(temp != null) {
            packet.setSource(source);
            temp.accept(packet);
        }
    }
}
