/*
 * Feeds UDP datagrams into the inherited serial slot handling as if they had come over the serial
 * line. Each packet is wrapped in a FrameInputStream. If its first byte is 174, it is parsed as a
 * UartSlotRequest and passed to receiveNextSlot together with a UartSlotReply that writes into an
 * in-memory buffer. When the flag is set, the reply bytes are forwarded with this access point's
 * id. Packets with any other first byte produce no reply and nothing is forwarded.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.serial.FrameInputStream;
import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.accesspoint.serial.SerialWirelessTransmitter;
import at.draverel.esl.accesspoint.serial.UartSlotReply;
import at.draverel.esl.accesspoint.serial.UartSlotRequest;
import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;

/**
 * Serial transmitter taking DatagramPackets instead of input stream.
 *
 */
public class UDPWirelessTransmitter extends SerialWirelessTransmitter implements UDPMessageListener {

    static ESLLogger logger = ESLLogger.getLogger(UDPWirelessTransmitter.class);

    private final AccessPointMessageForwarder forwarder;

    private final int apId;

    public UDPWirelessTransmitter(SlotPipeline slotPipeline, SlotPipelineProcessing pipelineProcessing,
            ProtocolSettingsProvider protocolSettingsProvider, int apId, AccessPointMessageForwarder forwarder, SlotIdReader slotIdReader) throws InitializationException {

        super(slotPipeline, pipelineProcessing, protocolSettingsProvider, false, slotIdReader);
        this.apId = apId;
        this.forwarder = forwarder;
    }

    @Override
    public void shutdown() {
        super.shutdown();
    }

    @Override
    public void receivedMessage(DatagramPacket packet, boolean likeWireless) throws Exception {

        // wrap a stream
        FrameInputStream inputStream = new FrameInputStream(new ByteArrayInputStream(packet.getData()));
        // 477 is only the initial capacity; the buffer grows if the reply is longer.
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(477);

        // wrap this stream as well.
        FrameOutputStream outputStream = new FrameOutputStream(byteOutputStream);

        // getData() returns the packet's whole backing array regardless of getOffset() or
        // getLength(), so the frame is read from index 0 of that array.
        int head = inputStream.readByte();

        if (head == 174) { // If this is a packet
            // received from the serial interface
            UartSlotRequest slotRequest = new UartSlotRequest(inputStream);
            UartSlotReply slotReply = new UartSlotReply(outputStream);

            // We found the packet header // we have fully received a packet
            receiveNextSlot(slotRequest, slotReply, likeWireless);

            if (likeWireless) {
                // The reply bytes are forwarded only when the flag is true, and only after
                // receiveNextSlot has written them through outputStream.
                forwarder.forwardMessage(byteOutputStream.toByteArray(), apId);
            }
        }

        // close the output stream
        StreamUtils.close(byteOutputStream);
    }
}
