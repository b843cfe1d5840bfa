/*
 * Wraps a byte array in a little-endian ByteBuffer and adds readers that return bytes and shorts
 * as unsigned int values. Instances come only from createFrom. Because internal exposes the
 * wrapped buffer, its position is shared with the relative getters here.
 */
package at.draverel.toolkit.nio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ExtendedByteBuffer {
    private final ByteBuffer buffer;

    private ExtendedByteBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public ByteBuffer internal() {
        return buffer;
    }

    public int getUnsignedByte() {
        return 0xff & buffer.get();
    }

    public int getUnsignedByte(int position) {
        return 0xff & buffer.get(position);
    }

    public int getUnsignedShort() {
        return 0xffff & buffer.getShort();
    }

    public int getUnsignedShort(int position) {
        return 0xffff & buffer.getShort(position);
    }

    public static ExtendedByteBuffer createFrom(byte[] backingArray) {
        ByteBuffer buffer = ByteBuffer.wrap(backingArray);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return new ExtendedByteBuffer(buffer);
    }
}
