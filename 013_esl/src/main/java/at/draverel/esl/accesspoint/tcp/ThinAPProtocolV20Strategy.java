package at.draverel.esl.accesspoint.tcp;

import at.draverel.toolkit.tcp.TCPCommunicationChannel;
import at.draverel.toolkit.tcp.TCPEventStrategy;
import at.draverel.toolkit.tcp.TCPSource;
import at.draverel.toolkit.tcp.tasks.WriteTask;
import at.draverel.toolkit.tcp.thinap.CommunicationChannelType;
import at.draverel.toolkit.tcp.thinap.PacketDestinationStrategy;
import at.draverel.toolkit.tcp.thinap.TCPEventReceiver;
import at.draverel.toolkit.tcp.thinap.text.Feature;
import at.draverel.toolkit.tcp.thinap.text.IntroductionRequestPacket;

import java.util.Set;

/**
 * Strategy that handles both text and binary packets of the ThinAP v2.0 protocol.
 */
public class ThinAPProtocolV20Strategy implements TCPEventStrategy {

    /**
     * Volatile so that a receiver set from another thread is seen by detectedDisconnect().
     */
    private volatile TCPEventReceiver eventReceiver;
    private final ThinAPProtocolV20Handling handling;
    private final DefaultTextPacketHandling textHandling;
    private final DefaultBinaryPacketHandling binaryHandling;
    private final CommunicationChannelType channelType;

    private final int apId;

    /**
     * Creates a new strategy that will handle both text and binary packets, using the
     * SLOT communication channel.
     *
     * @param inputBufferSize the buffer size
     * @param apId            AP id
     * @param side            the protocol side
     */
    public ThinAPProtocolV20Strategy(int inputBufferSize, int apId, ProtocolSide side) {
        // Text packets from this strategy always name the SLOT channel.
        handling = new ThinAPProtocolV20Handling(inputBufferSize,  side);
        
        channelType = CommunicationChannelType.SLOT;
        textHandling = new DefaultTextPacketHandling(channelType);
        binaryHandling = new DefaultBinaryPacketHandling();

        handling.setTextPacketHandling(textHandling);
        handling.setBinaryPacketHandling(binaryHandling);

        this.apId = apId;
    }

    /**
     * Creates a new strategy that will handle both text and binary packets on the given
     * communication channel.
     *
     * @param inputBufferSize the read buffer size for incoming data
     * @param channelType     the communication channel to use in the text packets
     * @param apId            ap id
     * @param side            the protocol side
     */
    public ThinAPProtocolV20Strategy(int inputBufferSize, CommunicationChannelType channelType, int apId, ProtocolSide side) {
        handling = new ThinAPProtocolV20Handling(inputBufferSize, channelType, side);

        this.channelType = channelType;
        textHandling = new DefaultTextPacketHandling(channelType);
        binaryHandling = new DefaultBinaryPacketHandling();

        handling.setTextPacketHandling(textHandling);
        handling.setBinaryPacketHandling(binaryHandling);

        this.apId = apId;
    }

    public void setBinaryPacketDestinationStrategy(PacketDestinationStrategy destination) {
        binaryHandling.setPacketDestinationStrategy(destination);
    }

    public void setTextPacketDestinationStrategy(PacketDestinationStrategy destination) {
        textHandling.setPacketDestinationStrategy(destination);
    }

    public void set(TCPEventReceiver receiver) {
        this.eventReceiver = receiver;
    }

    public boolean readAndDecode(TCPSource source) {
        return handling.readAndDecode(source);
    }

    /**
     * Sends the {@link IntroductionRequestPacket} once the connection is established.
     */
    public void doAfterSuccesfullyConnected(TCPSource source) {
        // Opens the exchange in text mode with the introduction request for this channel and AP
        // id.
        byte[] initPacket = IntroductionRequestPacket.create(channelType, apId);

        source.getCore().submit(new WriteTask(source.getChannel(), initPacket, initPacket.length));

        // Starts the text timeout at connection time instead of at construction.
        handling.updateLastValidPacketTime();
    }

    public void doAfterWasAccepted(TCPSource source) {
    }

    public void detectedDisconnect(TCPCommunicationChannel comChannel) {

        // A local copy so the null check and the call use the same receiver.
        TCPEventReceiver temp = eventReceiver;
        if (temp != null) {
            temp.channelDisconnectNotice(comChannel);
        }
    }

    public void doAfterConnectAttemptFailed(TCPSource source) {
    }

    public int getApId() {
        return apId;
    }

    public void setFeatures(Set<Feature> features) {
        handling.setFeatures(features);
    }

    /**
     * Takes effect even in the middle of a read, and the remaining bytes are then framed as
     * binary.
     */
    public void switchToBinary() {
        handling.switchToBinary();
    }

    public boolean hasApplicationLevelProtocolTimedOut(long currentTime) {
        return handling.hasProtocolTimedOut(currentTime);
    }
}
