/*
 * Event strategy for one connection. It hands reading and decoding to a ThinAP v2.0 protocol
 * handler running on the access point controller side. The text and binary handlers must be set
 * before data is read, and features can be set before switching that handler to binary. A
 * disconnect is reported to the shared multiplex container by connection id.
 */
package at.draverel.esl.accesspoint.controller.tcp.server;

import at.draverel.esl.accesspoint.tcp.BinaryPacketHandling;
import at.draverel.esl.accesspoint.tcp.ProtocolSide;
import at.draverel.esl.accesspoint.tcp.TextPacketHandling;
import at.draverel.esl.accesspoint.tcp.ThinAPProtocolV20Handling;
import at.draverel.toolkit.tcp.TCPCommunicationChannel;
import at.draverel.toolkit.tcp.TCPEventStrategy;
import at.draverel.toolkit.tcp.TCPSource;
import at.draverel.toolkit.tcp.thinap.text.Feature;

import java.util.Set;

public class APCTcpEventStrategy implements TCPEventStrategy {


    private final ThinAPProtocolV20Handling protocolHandling;
    private final APCTcpMultiplexContainer multiplexContainer;

    public APCTcpEventStrategy(int inputBufferSize, APCTcpMultiplexContainer newMultiplexContainer){
        this.protocolHandling = new ThinAPProtocolV20Handling(inputBufferSize, ProtocolSide.ACCESS_POINT_CONTROLLER);
        this.multiplexContainer = newMultiplexContainer;
    }

    public void setTextPacketHandling(TextPacketHandling textHandling){
        this.protocolHandling.setTextPacketHandling(textHandling);
    }

    public void setBinaryPacketHandling(BinaryPacketHandling binaryHandling){
        this.protocolHandling.setBinaryPacketHandling(binaryHandling);
    }

    @Override
    public int getApId() {
        // The strategy is not bound to one access point id; the link between a connection and an
        // access point is kept in the multiplex container instead.
        return -1;
    }

    @Override
    public boolean readAndDecode(TCPSource source) {
        return this.protocolHandling.readAndDecode(source);
    }

    /**
     * No action is taken on connect, connect failure or accept; the handshake is driven entirely
     * by incoming text packets.
     */
    @Override
    public void doAfterSuccesfullyConnected(TCPSource source) {

    }

    @Override
    public void doAfterConnectAttemptFailed(TCPSource source) {

    }

    @Override
    public void doAfterWasAccepted(TCPSource source) {

    }

    @Override
    public void detectedDisconnect(TCPCommunicationChannel comChannel) {
        // This removes both mappings for the connection and gives the borrowed access point back,
        // so it can be borrowed again.
        multiplexContainer.detectedDisconnect(comChannel.getIdentifier().getId());
    }

    public void setFeatures(Set<Feature> features){
        this.protocolHandling.setFeatures(features);
    }

    public void switchToBinary(){
        this.protocolHandling.switchToBinary();
    }
}
