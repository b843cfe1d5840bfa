/*
 * Decodes the 0xa6 request that opens an extended-data transfer. The frame carries a size byte
 * giving how many extra bytes follow; when there are at least two, the first two are read as
 * getSvnVersion.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.nio.ExtendedByteBuffer;

public class UartExtendedDataInitRequest implements UartFrame {
    public final static int COMMAND_ID = 0xa6;

    private final UartDataType type;

    private final int svnVersion;

    public static UartExtendedDataInitRequest parse(FrameInputStream stream) throws Exception {
        UartDataType type = UartDataType.fromTypeId(stream.readByte());
        int extDataSize = stream.readByte();

        // Example: size 5 reads the word and discards 3 bytes, while size 1 discards that one byte
        // and leaves getSvnVersion at 0. Discarding keeps the stream in step with the frame's end.
        if(extDataSize >= 2) {
            int svnVersion = stream.readWord();

            flushStream(extDataSize - 2, stream);

            return new UartExtendedDataInitRequest(type, svnVersion);
        } else {
            flushStream(extDataSize, stream);

            return new UartExtendedDataInitRequest(type, 0);
        }

    }

    public static UartExtendedDataInitRequest parse(byte[] data) throws Exception {
        ExtendedByteBuffer buf = ExtendedByteBuffer.createFrom(data);
        // Skips the length and header bytes. Nothing needs discarding here, because the array is
        // not read any further.
        buf.internal().position(2);

        UartDataType type = UartDataType.fromTypeId(buf.getUnsignedByte());
        int size = buf.getUnsignedByte();

        if(size >= 2) {
            int svnVersion = buf.getUnsignedShort();

            return new UartExtendedDataInitRequest(type, svnVersion);
        } else {
            return new UartExtendedDataInitRequest(type, 0);
        }
    }

    /**
     * Reads and drops count bytes; a count of zero or less reads nothing.
     */
    private static void flushStream(int count, FrameInputStream stream) throws Exception {
        while(count > 0) {
            stream.readByte();
            count--;
        }
    }

    private UartExtendedDataInitRequest(UartDataType type, int svnVersion) {
        this.type = type;
        this.svnVersion = svnVersion;
    }

    public UartDataType getType() {
        return type;
    }

    public int getSvnVersion() {
        return svnVersion;
    }
}
