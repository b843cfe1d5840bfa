/*
 * Serves one access point's slot channel over TLS, acting as the server side of the connection. It
 * builds a ThinAP 2.0 protocol strategy that routes binary packets to the configured binary
 * destination and text packets to the slot channel handler. Outgoing messages go back over the
 * same channel as write tasks queued on the TCP core. The strategy captures the handler and
 * destination values held when createEventStrategy runs, so the setters must be called before
 * that. The connect, offline and initiating hooks do nothing here.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.accesspoint.AccessPointConnectionManager;
import at.draverel.toolkit.tcp.TCPCommunicationChannel;
import at.draverel.toolkit.tcp.TCPConnectionParameters;
import at.draverel.toolkit.tcp.TCPCore;
import at.draverel.toolkit.tcp.TCPEventStrategy;
import at.draverel.toolkit.tcp.extern.TCPCoreConfig;
import at.draverel.toolkit.tcp.tasks.WriteTask;
import at.draverel.toolkit.tcp.thinap.CommunicationChannelType;
import at.draverel.toolkit.tcp.thinap.PacketDestinationStrategy;

import java.io.IOException;

public class TCPSlotChannelTask extends BaseTCPChannelTask implements AccessPointConnectionManager {

    private final int apId;
    private SlotChannelHandler slotChannelHandler;
    private PacketDestinationStrategy binaryPacketDestination;

    public TCPSlotChannelTask(int apId, TCPCoreConfig tcpConfig, TCPCore tcpCore, int remotePort) throws IOException {
        super(tcpConfig, tcpCore, remotePort, null);
        this.apId = apId;
    }

    public void setSlotChannelHandler(SlotChannelHandler slotChannelHandler) {
        this.slotChannelHandler = slotChannelHandler;
    }

    public void setBinaryPacketDestination(PacketDestinationStrategy binaryPacketDestination) {
        this.binaryPacketDestination = binaryPacketDestination;
    }

    public void setRemoteAddress(String remoteAddress) {
        super.remoteAddress = remoteAddress;
    }

    @Override
    protected void doIfConnected() {

    }

    @Override
    protected void setConnectionStateToOffline() {

    }

    @Override
    protected TCPEventStrategy createEventStrategy() {
        // The strategy is tagged with this task's access point id and the SLOT channel type. Its
        // input buffer is sized from the core configuration.
        ThinAPProtocolV20Strategy protocolStrategy = new ThinAPProtocolV20Strategy(tcpConfig.getInputBufferSize(),
                CommunicationChannelType.SLOT, apId, ProtocolSide.ACCESS_POINT_CONTROLLER);
        protocolStrategy.setBinaryPacketDestinationStrategy(binaryPacketDestination);
        protocolStrategy.setTextPacketDestinationStrategy(slotChannelHandler);
        return protocolStrategy;
    }

    @Override
    public void forwardMessage(byte[] data, int filledBytes, int accessPointId) {
        // The write is queued on the TCP core rather than done on the caller's thread.
        // accessPointId is ignored because this task already serves a single channel.
        super.tcpCore.submit(new WriteTask(communicationChannel, data, filledBytes));
    }

    @Override
    protected void initiatingConnectionWith(TCPCommunicationChannel newChannel) {

    }

    @Override
    protected TCPCommunicationChannel createTCPCommunicationChannel() {
        // The channel is opened as a TLS server, so the access point is the side that connects.
        return super.tcpCore.createTCPCommunicationChannel(tcpConfig, TCPConnectionParameters.TCP_TLS_AS_SERVER);
    }

}
