/*
 * Handles raw text packets for one channel type by delegating to a DefaultTextPacketLogic created
 * for that type; the destination strategy is forwarded to that logic, and handleTextPacket returns
 * the logic's result unchanged.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.toolkit.tcp.TCPSource;
import at.draverel.toolkit.tcp.thinap.CommunicationChannelType;
import at.draverel.toolkit.tcp.thinap.PacketDestinationStrategy;
import at.draverel.toolkit.tcp.thinap.text.RawTextPacket;

public class DefaultTextPacketHandling implements TextPacketHandling {

    private final DefaultTextPacketLogic packetLogic;

    public DefaultTextPacketHandling(CommunicationChannelType channelType) {
        this.packetLogic = new DefaultTextPacketLogic(channelType);
    }

    public void setPacketDestinationStrategy(PacketDestinationStrategy destinationStrategy) {
        packetLogic.set(destinationStrategy);
    }

    @Override
    public boolean handleTextPacket(TCPSource source, RawTextPacket packet) {
        return packetLogic.handle(source, packet);
    }
}
