/*
 * Builds a fresh event strategy for each TCP connection and wires a text handler and a binary
 * handler into it. Text packets reach a slot channel handler. That handler holds the same binary
 * handler object, so it can later point this connection's binary traffic at an access point. Only
 * the buffer size and the multiplex container are shared across connections.
 */
package at.draverel.esl.accesspoint.controller.tcp.server;

import at.draverel.esl.accesspoint.tcp.DefaultBinaryPacketHandling;
import at.draverel.toolkit.tcp.ProtocolStrategyFactory;
import at.draverel.toolkit.tcp.TCPEventStrategy;

public class APCProtocolStrategyFactory implements ProtocolStrategyFactory {

    private final int inputBufferSize;
    private final APCTcpMultiplexContainer multiplexContainer;

    public APCProtocolStrategyFactory(int newInputBufferSize, APCTcpMultiplexContainer newMultiplexContainer){
        this.inputBufferSize = newInputBufferSize;
        this.multiplexContainer = newMultiplexContainer;
    }

    @Override
    public TCPEventStrategy createNew() {
        APCTcpEventStrategy strategy = new APCTcpEventStrategy(inputBufferSize, multiplexContainer);
        DefaultBinaryPacketHandling binaryPacketHandling = new DefaultBinaryPacketHandling();

        // The binary handler given here is the same instance set on the strategy below, so a
        // destination the slot handler sets takes effect for this connection's binary packets.
        APCSlotChannelHandler apcHandler = new APCSlotChannelHandler(multiplexContainer, binaryPacketHandling);

        APCTextPacketLogic textPacketLogic = new APCTextPacketLogic();
        textPacketLogic.set(apcHandler);

        strategy.setTextPacketHandling(textPacketLogic);
        strategy.setBinaryPacketHandling(binaryPacketHandling);

        return strategy;
    }

}
