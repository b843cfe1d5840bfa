/*
 * Describes a windowed data transfer to one address and writes its announcement frame: header
 * byte, address, 24-bit file size, window size, payload size, transmission id, a zero word, a flag
 * byte and four zero channel bytes. The public constructor takes window size, payload size and the
 * join flag from TransmissionSettings. The protected constructor records a declared file size but
 * holds no data bytes. The private one pads the given bytes to whole payloads. Every constructor
 * sets header bit 0x10 when the payload is compressed.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.CompressionProperties;
import at.draverel.esl.accesspoint.TransmissionSettings;
import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.wireless.Address;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public abstract class DataCommand extends TransmissionCommand {
    private static final int CHANNEL_LIST_SIZE = 4;

    private final UUID id;
    private final byte[] data;
    private final int fileSize;
    private final int windowSize;
    private final int payloadSize;
    private final CompressionProperties compressionProperties;
    private final int dataTransmissionId;
    private final boolean joinRequestAllowed;

    public DataCommand(UUID id, int commandHeader, Address address, Key key,
                       byte[] data, CompressionProperties compressionProperties, TransmissionSettings transmissionSettings, int dataTransmissionId) {
        this(id, commandHeader, address, key, data, compressionProperties,
                transmissionSettings.getMaxWindowSize(), transmissionSettings.getMaxPayloadSize(),
                transmissionSettings.isJoinRequestAllowed(), dataTransmissionId);
    }

    protected DataCommand(UUID id, int commandHeader, Address address, Key key, int fileSize,
                          CompressionProperties compressionProperties, int windowSize, int payloadSize,
                          boolean joinRequestAllowed, int dataTransmissionId) {
        // Bit 0x10 marks compression; getActualId masks with 0xE0, which drops this bit and the
        // low nibble.
        super(commandHeader | (compressionProperties.isCompressed() ? 0x10 : 0x00), address, key);
        this.id = id;
        this.compressionProperties = compressionProperties;
        this.fileSize = fileSize;
        this.windowSize = windowSize;
        this.payloadSize = payloadSize;
        this.joinRequestAllowed = joinRequestAllowed;
        this.dataTransmissionId = dataTransmissionId;
        // No bytes are held, so getDataLength returns 0 and getBlockedSlots returns 2 while
        // fileSize still reports the declared size.
        this.data = new byte[0];
    }

    private DataCommand(UUID id, int commandHeader, Address address, Key key,
                        byte[] data, CompressionProperties compressionProperties, int windowSize, int payloadSize,
                        boolean joinRequestAllowed, int dataTransmissionId) {
        super(commandHeader | (compressionProperties.isCompressed() ? 0x10 : 0x00), address, key);
        this.id = id;
        this.compressionProperties = compressionProperties;
        this.fileSize = data.length;
        this.windowSize = windowSize;
        this.payloadSize = payloadSize;
        this.joinRequestAllowed = joinRequestAllowed;
        this.dataTransmissionId = dataTransmissionId;

        // Rounds up to whole payloads and zero-pads, e.g. 100 bytes with payloadSize 32 gives
        // ceil(3.125)=4 packets, so 128 bytes; fileSize keeps the unpadded 100.
        int length = ((int) Math.ceil((double) data.length / payloadSize)) * payloadSize;
        this.data = Arrays.copyOf(data, length);
    }

    @Override
    public void writeCommand(FrameOutputStream serialStream) throws IOException {
        // Header byte, then address, then the transfer fields from writeCommandData, in that
        // order.
        serialStream.writeByte(getCommandHeader());
        serialStream.writeAddress(getAddress());
        writeCommandData(serialStream);
    }

    @Override
    protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
        // The file size takes three bytes; window size, payload size and transmission id take one
        // byte each.
        serialStream.writeInteger24(fileSize);
        serialStream.writeByte(windowSize);
        serialStream.writeByte(payloadSize);
        serialStream.writeByte(dataTransmissionId);
        serialStream.writeWord(0);
        // Bit 0 is the encryption flag and the compression type starts at bit 1, e.g. encrypted
        // with type 2 gives 1 | 4 = 5.
        serialStream.writeByte((isEncrypted() ? 1 : 0) | compressionProperties.getCompressionType() << 1);
        // The channel list is always sent as four zero bytes.
        for (int index = 0; index < CHANNEL_LIST_SIZE; index++) {
            serialStream.writeByte(0);
        }
    }

    public UUID getId() {
        return id;
    }

    public int getPayloadSize() {
        return payloadSize;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public boolean isJoinRequestAllowed() {
        return joinRequestAllowed;
    }

    public int getFileSize() {
        return fileSize;
    }

    public CompressionProperties getCompressionProperties() {
        return compressionProperties;
    }

    public byte[] getDataBytes() {
        return data;
    }

    public int getDataLength() {
        return data.length;
    }

    /**
     * Estimates the slots blocked by this transfer: the data slots plus a 25% reserve and two extra slots.
     */
    public int getBlockedSlots(int minUsablePacketPerSlots) {
        // Works from the padded length, e.g. 128 bytes at payload 32 gives 4 packets; with window
        // 8 and minUsable 3 the divisor is 3, so 2 data slots, then 2*1.25+2=4.5 rounds to 5.
        double packetCount = Math.ceil((double) data.length / payloadSize);
        double dataSlots = Math.ceil(packetCount / Math.min(windowSize, minUsablePacketPerSlots));
        return (int) Math.ceil(((dataSlots * 1.25) + 2));
    }

    /**
     * Keeps bits 5 to 7 of the header, so a compressed image header 0x33 yields 0x20.
     */
    public int getActualId() {
        return getCommandHeader() & 0xE0;
    }

    public int getDataTranmissionId() {
        return dataTransmissionId;
    }

    @Override
    public String toString() {
        return String.format("%s, fileSize=%d, windowSize=%d, payloadSize=%d, compressed=%b, encrypted=%b, dataTransmissionId=%d", getAddress(), fileSize, windowSize, payloadSize, compressionProperties.isCompressed(), isEncrypted(), dataTransmissionId);
    }
}
