/*
 * Reads one checksummed frame from an input stream into a caller-supplied buffer and exposes its
 * header and payload as a ByteArrayInputStream. On the wire a frame is a length byte, a header
 * byte, the payload and two CRC bytes; the length counts every byte after itself.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.checksum.CRC16;
import at.draverel.toolkit.log.ESLLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UartLowlevelFrame {
    static ESLLogger logger = ESLLogger.getLogger(UartLowlevelFrame.class);

    protected static final int CRC_BYTES = 2;

    protected final ByteArrayInputStream stream;

    protected final byte[] frameData;

    public static UartLowlevelFrame loadFrame(InputStream in, byte[] buffer) throws IOException, FrameException {
        int value, maxPayload, totalLength;

        // length
        while((value = in.read()) <= 0) {
        }

        // Example: length 5 gives totalLength 6 (length, header, two payload bytes, two CRC bytes)
        // and maxPayload 3 (header plus payload).
        maxPayload = value - CRC_BYTES;
        totalLength = value + 1;

        int available = in.available();

        // The threshold 74 equals UartSlotRequest.LENGTH.
        if(available > 74 && logger.isDebugEnabled())
            logger.debug("Missed slot request (%d waiting bytes from transmitter)", available);

        // Rejects length bytes of 3 or less, which leave no room for anything after the header.
        if(maxPayload <= 1)
            throw new FrameException("Invalid frame size");

        // header
        int realPayload = maxPayload;
        int header = in.read();

        if((header & UartFrame.HEADER_MASK) != UartFrame.HEADER)
            throw new FrameException("Invalid frame header");

        buffer[0] = (byte)value;
        buffer[1] = (byte)header;

        int pos = 2;

        while(pos < totalLength) {
            int bytesRead = in.read(buffer, pos, totalLength - pos);

            if(bytesRead > 0)
                pos += bytesRead;
        }

        // crc check
        CRC16 crc = new CRC16();

        for(int i = 0; i < totalLength; i++)
            crc.calc(buffer[i]);

        int checksum = crc.getChecksum();

        // The frame is accepted only when the CRC run over every byte, including the two received
        // checksum bytes, ends at zero.
        if(checksum != 0)
            throw new FrameException("Checksum error");

        if(logger.isDebugEnabled())
            logger.debug("Recv: length = %03d, header = %02X, checksum = %04X", value, header, checksum);

        // The stream wraps the caller's buffer without copying and starts at the header. The next
        // loadFrame into the same buffer overwrites it, so the frame must be consumed before then.
        return new UartLowlevelFrame(new ByteArrayInputStream(buffer, 1, realPayload));
    }

    protected UartLowlevelFrame(ByteArrayInputStream stream) {
        this.stream = stream;
        this.frameData = null;
    }

    protected UartLowlevelFrame(byte[] data) {
        this.stream = null;
        this.frameData = data;
    }

    public byte[] getFrameData() {
        return frameData;
    }

    public ByteArrayInputStream getStream() {
        return stream;
    }

    protected static String getDataString(byte[] data) {
        StringBuilder builder = new StringBuilder();

        builder.append("{ ");

        for (byte e : data) {
            builder.append(String.format("0x%02X ", e));
        }

        builder.append("}");

        return builder.toString();
    }
}
