/*
 * Lets a component be handed the PacketDestinationStrategy to which parsed packets are delivered.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.toolkit.tcp.thinap.PacketDestinationStrategy;

public interface PacketDestinationStrategyReceiver
{
    void setPacketDestinationStrategy(PacketDestinationStrategy destinationStrategy);
}
