/*
 * Decodes the 0xa8 request for a chunk of extended data: a type byte, an offset word and a
 * one-byte length, read from a FrameInputStream positioned past the command byte.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.nio.ExtendedByteBuffer;

public class UartExtendedDataRequest implements UartFrame {
    public final static int COMMAND_ID = 0xa8;

    private final UartDataType type;

    private final int offset;

    private final int length;

    public static UartExtendedDataRequest parse(FrameInputStream stream) throws Exception {
        UartDataType type = UartDataType.fromTypeId(stream.readByte());
        int offset = stream.readWord();
        int length = stream.readByte();

        return new UartExtendedDataRequest(type, offset, length);
    }

    public static UartExtendedDataRequest parse(byte[] data) throws Exception {
        ExtendedByteBuffer buf = ExtendedByteBuffer.createFrom(data);
        // Skips the length and header bytes. This form reads only the type byte and leaves offset
        // and length at 0, whatever the array holds after it.
        buf.internal().position(2);

        UartDataType type = UartDataType.fromTypeId(buf.getUnsignedByte());

        return new UartExtendedDataRequest(type, 0, 0);
    }

    private UartExtendedDataRequest(UartDataType type, int offset, int length) {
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
