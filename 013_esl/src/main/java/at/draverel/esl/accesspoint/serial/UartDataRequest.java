/*
 * Decodes the 0xa2 request for one chunk of a transfer: a data type, a word offset and a one-byte
 * length. It reads them either from a FrameInputStream positioned past the command byte or from a
 * raw frame array.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.nio.ExtendedByteBuffer;

public class UartDataRequest implements UartFrame {
    public final static int COMMAND_ID = 0xa2;

    private final UartDataType type;

    private final int offset;

    private final int length;

    public static UartDataRequest parse(FrameInputStream stream) throws Exception {
        UartDataType type = UartDataType.fromTypeId(stream.readByte());
        int offset = stream.readWord();
        int length = stream.readByte();

        return new UartDataRequest(type, offset, length);
    }

    public static UartDataRequest parse(byte[] data) {
        ExtendedByteBuffer buf = ExtendedByteBuffer.createFrom(data);
        // Position 2 skips the length and header bytes of the raw frame, so the type byte is read
        // first.
        buf.internal().position(2);

        UartDataType type = UartDataType.fromTypeId(buf.getUnsignedByte());
        int offset = buf.getUnsignedShort();
        // getUnsignedByte keeps the length in 0..255, so one request never asks for more.
        int length = buf.getUnsignedByte();

        return new UartDataRequest(type, offset, length);
    }

    private UartDataRequest(UartDataType type, int offset, int length) {
        this.type = type;
        this.offset = offset;
        this.length = length;
    }

    public UartDataType getType() {
        return type;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }
}
