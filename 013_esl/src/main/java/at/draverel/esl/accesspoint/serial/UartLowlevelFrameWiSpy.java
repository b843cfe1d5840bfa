/*
 * Variant of UartLowlevelFrame.loadFrame for WiSpy traffic, with the same length, payload and CRC
 * layout. It differs in three ways: one length byte is read with no skipping of zeros, the header
 * is checked only after the checksum passes, and headers 0xaa, 0xab and 0xac produce a
 * UartLowlevelFrameWiSpy while other valid headers produce the base class.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.checksum.CRC16;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UartLowlevelFrameWiSpy extends UartLowlevelFrame {
    public static UartLowlevelFrame loadFrame(InputStream in, byte[] buffer) throws IOException, FrameException {
        int value, maxPayload, totalLength;

        // length
        value = in.read();

        // A read result of -1 or 0 gives a negative maxPayload and is rejected below as an invalid
        // size.
        maxPayload = value - CRC_BYTES;
        totalLength = value + 1;

        int available = in.available();

        if (available > 74 && logger.isDebugEnabled())
            logger.debug("Missed slot request (%d waiting bytes from transmitter)", available);

        if (maxPayload <= 1)
            throw new FrameException("Invalid frame size");

        // header
        int realPayload = maxPayload;
        int header = in.read();

        buffer[0] = (byte)value;
        buffer[1] = (byte)header;

        int pos = 2;

        while (pos < totalLength) {
            int bytesRead = in.read(buffer, pos, totalLength - pos);

            if (bytesRead > 0)
                pos += bytesRead;
        }

        // crc check
        CRC16 crc = new CRC16();

        for (int i = 0; i < totalLength; i++)
            crc.calc(buffer[i]);

        int checksum = crc.getChecksum();

        if (checksum != 0)
            throw new FrameException("Checksum error");

        if (logger.isDebugEnabled())
            logger.debug("Recv: length = %03d, header = %02X, checksum = %04X", value, header, checksum);

        // Checked after the CRC, so a frame with both a bad header and a bad checksum reports the
        // checksum error.
        if ((header & UartFrame.HEADER_MASK) != UartFrame.HEADER)
            throw new FrameException("Invalid frame header");

        // Every branch wraps the same bytes from the header onward; only the runtime class of the
        // result differs.
        if (header == UartDataWiSpySweepRequest.COMMAND_ID) {
            return new UartLowlevelFrameWiSpy(new ByteArrayInputStream(buffer, 1, realPayload));
        } else if (header == UartDataWiSpySweepRequestFinished.COMMAND_ID) {
            return new UartLowlevelFrameWiSpy(new ByteArrayInputStream(buffer, 1, realPayload));
        } else if (header == UartDataWiSpyConfigRequest.COMMAND_ID) {
            return new UartLowlevelFrameWiSpy(new ByteArrayInputStream(buffer, 1, realPayload));
        } else {
            return new UartLowlevelFrame(new ByteArrayInputStream(buffer, 1, realPayload));
        }
    }

    private UartLowlevelFrameWiSpy(ByteArrayInputStream stream) throws FrameException {
        super(stream);
    }
}
