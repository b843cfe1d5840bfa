/*
 * Reads firmware bytes out of an Intel HEX text file according to a HexFileFormat. It skips a
 * fixed number of leading lines, then copies the data bytes of type 00 records, in file order,
 * into an array sized by the format. The record address and checksum fields are not used.
 */
package at.draverel.toolkit;

import at.draverel.toolkit.log.ESLLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Startcode					Bytecount	Address 	Record Type		Data				Checksum
 * ':' 							01			FF00 		00				AB					56
 * ':' 01 FF00 00 AB 56
 */
public class IntelHexFileReader {

    static ESLLogger logger = ESLLogger.getLogger(IntelHexFileReader.class);

    // Define constants
    protected static final int BYTES_PER_LINE = 16;
    protected static final int LINE_PREFIX_LENGTH = 9;
    protected static final int CC2510_BYTES_TO_READ = 29696;
    protected static final int CC2510_BYTES_TO_IGNORE = 2064;
    protected static final int CC26XX_BYTES_TO_READ = 118784;
    protected static final int CC26XX_BYTES_TO_IGNORE = 4096;
    protected static final int SILABS_BYTES_TO_READ = 122880;
    protected static final int SILABS_BYTES_TO_IGNORE = 4096;

    /**
     * Returns an array of exactly getBytesToRead() bytes; reading stops at end of file or once the
     * byte budget is spent, so a short file leaves the tail zero.
     */
    public static byte[] read(File firmwareFile, HexFileFormat hexFileFormat) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(firmwareFile));
        String line;
        String hex;
        try {
            // Init
            byte[] data = new byte[hexFileFormat.getBytesToRead()];
            // Move to position to start reading firmware
            for (int lineId = 0; lineId < (hexFileFormat.getBytesToIgnore() / hexFileFormat.getBytesPerLine()); lineId++) {
                // Lines are skipped whole regardless of their record type or length, e.g. CC26XX
                // skips 4096 / 16 = 256 lines.
                reader.readLine();
            }
            // Read firmware
            int absoluteNumBytes = 0;
            int bytesLeft = hexFileFormat.getBytesToRead();
            int byteNumber = 0;
            StringBuilder debugString = new StringBuilder();

            while (bytesLeft > 0) {
                line = reader.readLine();
                // End of file before the budget is spent is not an error; the unfilled bytes stay
                // 0.
                if (line == null) {
                    break;
                }
                // Characters 1 and 2, right after the colon, hold the byte count in hex, e.g.
                // ":10..." gives 16.
                int bytesInLine = Integer.parseInt(line.substring(1, 3), 16);
                // With a prefix length of 9 the record type sits at characters 7 and 8, after the
                // colon, the two count digits and the four address digits.
                String recType = "0x" + line.charAt(hexFileFormat.getLinePrefixLength() - 2)
                        + line.charAt(hexFileFormat.getLinePrefixLength() - 2 + 1);

                // Non-data records are skipped without using any of the byte budget.
                if (Integer.decode(recType) != 0)
                    continue; // only record type 0x00 contains firmware data

                for (int byteInLineIndex = 0; byteInLineIndex < bytesInLine; byteInLineIndex++) {
                    // Data byte i starts at character prefix + 2 * i, e.g. the first byte sits at
                    // characters 9 and 10.
                    hex = ("0x"
                            + line.charAt(hexFileFormat.getLinePrefixLength() + (2 * byteInLineIndex))
                            + line.charAt(hexFileFormat.getLinePrefixLength() + (2 * byteInLineIndex) + 1));
                    // Integer.decode gives 0 to 255, and byteValue turns values above 127
                    // negative, e.g. 0xAB becomes -85; bytes land one after another.
                    data[absoluteNumBytes + byteInLineIndex] = Integer.decode(hex).byteValue();

                    if (logger.isDebugEnabled()) {
                        // Debug output groups the hex text 16 bytes per log entry, and builds it
                        // only when debug logging is on.
                        if (byteNumber % BYTES_PER_LINE == 0) {
                            logger.debug(debugString.toString());
                            debugString = new StringBuilder();
                        }

                        debugString.append("" + line.charAt(hexFileFormat.getLinePrefixLength() + (2 * byteInLineIndex))
                                + line.charAt(hexFileFormat.getLinePrefixLength() + (2 * byteInLineIndex) + 1));
                        byteNumber++;
                    }
                }

                // Both counters move by the record's full byte count, so the next record continues
                // right after this one.
                absoluteNumBytes += bytesInLine;
                bytesLeft -= bytesInLine;
            }

            return data;
        } finally {
            // Closed in finally, so the file is released both on return and when parsing throws.
            reader.close();
        }
    }
}
