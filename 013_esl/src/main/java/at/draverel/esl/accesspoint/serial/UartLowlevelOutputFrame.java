/*
 * Writes an outgoing frame either raw or wrapped in the layout UartLowlevelFrame.loadFrame reads.
 * The wrapped form is a length byte counting the payload plus two CRC bytes, then the payload,
 * then the CRC high byte and low byte.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.checksum.CRC16;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.io.OutputStream;

public class UartLowlevelOutputFrame {
    static ESLLogger logger = ESLLogger.getLogger(UartLowlevelOutputFrame.class);

    private static final int CRC_BYTES = 2;

    private final byte[] data;

    private final boolean writeAdditionalData;

    public UartLowlevelOutputFrame(byte[] data) {
        this.data = data;
        writeAdditionalData = true;
    }

    public UartLowlevelOutputFrame(byte[] data, boolean writeAdditionalData) {
        this.data = data;
        this.writeAdditionalData = writeAdditionalData;
    }

    public void write(OutputStream out) throws IOException {
        if(writeAdditionalData) {
            // header & length
            int frameLength = CRC_BYTES + data.length;

            // crc
            CRC16 crc = new CRC16();

            // The length byte enters the CRC before the payload, in the same order the bytes are
            // sent.
            crc.calc(frameLength);

            for(byte element : data)
                crc.calc(element);

            int checksum = crc.getChecksum();

            if(logger.isDebugEnabled()) {
                if(data.length > 0) {
                    logger.debug("Send: length = %03d, header = %02X, checksum = %04X", frameLength, data[0], checksum);
                } else {
                    logger.debug("Send: length = %03d, checksum = %04X", frameLength, checksum);
                }
            }

            out.write(frameLength);
            out.write(data, 0, data.length);
            out.write(checksum >> 8);
            out.write(checksum);
        } else {
            // Raw data must already contain its own length and header; the log reads data[1] as
            // the header.
            if(logger.isDebugEnabled())
                logger.debug("Send: length = %03d, header = %02X.", data.length, data[1]);

            out.write(data, 0, data.length);
        }

        out.flush();
    }
}
