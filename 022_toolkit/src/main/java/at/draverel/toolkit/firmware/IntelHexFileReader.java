/*
 * Turns an Intel HEX text file into a firmware image. read decodes every data record into one byte
 * list in file order, then tries each HexFileFormat in declaration order. For each format it cuts
 * that format's segment and accepts it only when verifyChecksum finds a matching CRC16 in the
 * segment's last two bytes and verifyInfoBlock finds a valid info block just before them. The
 * first format that passes both checks is returned; malformed lines and info block errors are
 * logged and end in an IOException.
 */
package at.draverel.toolkit.firmware;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.checksum.ChecksumUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntelHexFileReader {

    static ESLLogger logger = ESLLogger.getLogger( IntelHexFileReader.class );

    /**
     * Intel HEX puts nine characters before the first data byte: the ':' start code, two for the
     * byte count, four for the address and two for the record type.
     */
    protected static final int LINE_PREFIX_LENGTH = 9;

    protected static final int CC2510_BYTES_TO_READ  = HexFileFormat.CC2510.getBytesToRead();
    protected static final int CC2510_BYTES_TO_IGNORE= HexFileFormat.CC2510.getBytesToIgnore();
    
    protected static final int CC2650_56_BYTES_TO_READ    = HexFileFormat.CC2650_56.getBytesToRead();
    protected static final int CC2650_56_BYTES_TO_IGNORE  = HexFileFormat.CC2650_56.getBytesToIgnore();
    
    protected static final int CC2650_116_BYTES_TO_READ   = HexFileFormat.CC2650_116.getBytesToRead();
    protected static final int CC2650_116_BYTES_TO_IGNORE = HexFileFormat.CC2650_116.getBytesToIgnore();
    
    protected static final int SILABS_BYTES_TO_READ   = HexFileFormat.SILABS.getBytesToRead();
    protected static final int SILABS_BYTES_TO_IGNORE = HexFileFormat.SILABS.getBytesToIgnore();
    
    protected static final int SILABS_FG22_BYTES_TO_READ   = HexFileFormat.SILABS_FG22.getBytesToRead();
    protected static final int SILABS_FG22_BYTES_TO_IGNORE = HexFileFormat.SILABS_FG22.getBytesToIgnore();
    
    protected static final int SILABS_FG22_512K_BYTES_TO_READ   = HexFileFormat.SILABS_FG22_512K.getBytesToRead();
    protected static final int SILABS_FG22_512K_BYTES_TO_IGNORE = HexFileFormat.SILABS_FG22_512K.getBytesToIgnore();

    public static byte[] read(File firmwareFile) throws IOException {
        // A missing file fails here, before the try, so it surfaces as the FileReader exception
        // rather than the generic message at the end.
        BufferedReader bufferedReader = new BufferedReader(new FileReader(firmwareFile));
        
        try {
            int byteNumber = 0;
            StringBuilder debugString = new StringBuilder();
            // The initial capacity is the smallest format's total, 2048 + 29696 = 31744 bytes; the
            // list still grows past it for larger images.
            List<Byte> dataBytesList = new ArrayList<>(HexFileFormat.getSmallest().getDataSize());
            String line = null;
            
            while((line = bufferedReader.readLine()) != null) {
                // Characters 1-2 after the ':' hold the data byte count in hex, e.g. ":10..."
                // gives 16; an empty line throws here and ends up in the catch below.
                int bytesInLine = Integer.parseInt(line.substring(1, 3), 16);
                int rectypOffset = 7;
                // The record type sits at characters 7-8. The address at characters 3-6 is never
                // read, so data bytes are joined in file order whatever their address, and gaps
                // are not filled.
                String rectypEncoded = "0x" + line.charAt(rectypOffset) + line.charAt(rectypOffset + 1);
    
                int rectyp = Integer.decode(rectypEncoded).byteValue();
    
                if(rectyp != 0) {
                    // skip line, if RECTYP != 0 (data record)
                    continue;
                }
        
                for (int i = 0; i < bytesInLine; i++) {
                    // Byte i of the record starts at 9 + 2i, e.g. i = 2 at characters 13-14; the
                    // record's trailing checksum after the last data byte is never checked.
                    int dataOffset = i * 2 + LINE_PREFIX_LENGTH;
                    String encoded = "0x" + line.charAt(dataOffset) + line.charAt(dataOffset + 1);
            
                    // byteValue keeps the low eight bits, so "FF" decodes to 255 and is stored as
                    // -1.
                    byte b = Integer.decode(encoded).byteValue();
                    dataBytesList.add(b);
            
                    if (logger.isDebugEnabled()) {
                        // The debug dump groups 16 bytes per line; the flush at byteNumber 0 logs
                        // an empty string before the first group, and the last partial group is
                        // flushed after the loop.
                        if (byteNumber % 16 == 0) {
                            logger.debug(debugString.toString());
                            debugString = new StringBuilder();
                        }
                        debugString.append(String.format("%c%c", line.charAt(dataOffset), line.charAt(dataOffset + 1)));
                        byteNumber++;
                    }
                }
            }
    
            if (logger.isDebugEnabled()) {
                logger.debug(debugString.toString());
            }
    
            logger.debug("Firmware size: %d bytes", dataBytesList.size());
    
            byte dataBytes[] = new byte[dataBytesList.size()];
            int dataBytesIndex = 0;
    
            for(Byte dataByteWrapper : dataBytesList) {
                dataBytes[dataBytesIndex++] = dataByteWrapper;
            }
    
            // A format whose CRC matches but whose info block is invalid only logs a warning, and
            // the loop moves on. An InitializationException from verifyInfoBlock leaves the loop
            // at once, so no further formats are tried.
            for(HexFileFormat hexFileFormat : HexFileFormat.values()) {
                if(verifyChecksum(dataBytes, hexFileFormat)) {
                    logger.debug("Valid checksum for %s.", hexFileFormat);
            
                    // The returned image drops the leading bytesToIgnore bytes and anything after
                    // the segment, and it ends with the two CRC bytes.
                    byte[] firmwareSegment = Arrays.copyOfRange(dataBytes,
                            hexFileFormat.getBytesToIgnore(),
                            hexFileFormat.getBytesToIgnore() + hexFileFormat.getBytesToRead());
            
                    if (verifyInfoBlock(firmwareSegment)) {
                        return firmwareSegment;
                    } else {
                        logger.warn("Invalid info block.");
                    }
                }
                else {
                    logger.debug("Invalid checksum. Not a %s file.", hexFileFormat);
                }
            }
        }
        catch(NumberFormatException | IndexOutOfBoundsException exception) {
            logger.error(exception.getMessage());
            logger.logException( exception );
        }
        catch(InitializationException exception) {
            logger.error(exception.getMessage());
            logger.logException( exception );
        }
        finally {
            StreamUtils.close(bufferedReader);
        }
        
        // Reached when no format is accepted or after any caught parse or info block exception.
        throw new IOException(String.format("Not a valid firmware file: %s", firmwareFile.getName()));

    }
    
    /**
     * Compares the CRC16 of the segment minus its last two bytes against those two bytes read low
     * byte first; any exception counts as a mismatch, so read moves on to the next format.
     */
    private static boolean verifyChecksum(byte[] bytes, HexFileFormat hexFileFormat) {
        try {
            logger.debug("Verifying checksum for hex file format %s", hexFileFormat.name());
            
            int numberOfChecksumBytes = 2;

            // copyOfRange pads with zeros when the data ends inside the segment, so a short file
            // is checked against zero-filled bytes. Data shorter than bytesToIgnore throws instead
            // and returns false in the catch.
            byte firmwareSegmentMinusChecksumBytes[] = Arrays.copyOfRange(bytes, hexFileFormat.getBytesToIgnore(), hexFileFormat.getBytesToIgnore() + hexFileFormat.getBytesToRead() - numberOfChecksumBytes);
            byte checksumBytes[] = Arrays.copyOfRange(bytes, hexFileFormat.getBytesToIgnore() + hexFileFormat.getBytesToRead() - numberOfChecksumBytes, hexFileFormat.getBytesToIgnore() + hexFileFormat.getBytesToRead());

            int calculatedCRC16 = ChecksumUtils.getCrc16(firmwareSegmentMinusChecksumBytes);
            logger.debug("Calculated CRC16: %04X", calculatedCRC16);

            // The low byte comes first: stored bytes C0 EB give an expected CRC of 0xEBC0.
            int expectedCRC16 = ((checksumBytes[1] & 0xFF) << 8) | (checksumBytes[0] & 0xFF);
            logger.debug("  Expected CRC16: %04X", expectedCRC16);

            return (calculatedCRC16 == expectedCRC16);
        }
        catch (Exception exc) {
            logger.debug(String.format("Could not verify checksum (%s): %s", hexFileFormat.name(), exc.getMessage()));
            logger.logExceptionIfDebugEnabled( exc );
            return false;
        }
    }
    
    /**
     * The segment ends with the info block, then a marker area, then the two CRC bytes. The byte
     * at length - 3 or length - 5 decides which block layout is parsed.
     */
    private static boolean verifyInfoBlock(byte[] firmwareSegment) throws InitializationException {
        
        int firmwareInfoBlockV1Offset       = 3;
        int firmwareInfoBlockV2Offset       = 5;
        
        byte firmwareInfoBlockV1Byte = firmwareSegment[firmwareSegment.length - firmwareInfoBlockV1Offset];
        byte firmwareInfoBlockV2Byte = firmwareSegment[firmwareSegment.length - firmwareInfoBlockV2Offset];

        int firmwareInfoBlockOffset = 0;
        int firmwareInfoBlockSize   = 0;
        Class<? extends FirmwareInfoBlock> firmwareInfoBlockClass = null;
        
        // A 0x01 at length - 3 selects V1, an 8-byte block ending just before it; for a 29696-byte
        // CC2510 segment that is indices 29685 to 29692.
        if (firmwareInfoBlockV1Byte == 0x01) {
            logger.debug("Found firmware info block V1");
            firmwareInfoBlockOffset= firmwareInfoBlockV1Offset;
            firmwareInfoBlockSize  = 8;
            firmwareInfoBlockClass = FirmwareInfoBlockV1.class;
        } else {
            // Otherwise the byte at length - 5 must be 0x00 to 0x7F. A value of 0x80 or more is
            // negative as a Java byte and rejects the segment.
            if (firmwareInfoBlockV2Byte < 0) {
                logger.warn("Unknow firmware info block: %d|%d", firmwareInfoBlockV2Byte, firmwareInfoBlockV1Byte);
                return false;
            }
            
            logger.debug("Found firmware info block V2");
            firmwareInfoBlockOffset= firmwareInfoBlockV2Offset;
            // The V2 block is 27 bytes ending at length - 5, that is [length - 32, length - 5).
            firmwareInfoBlockSize  = 27;
            firmwareInfoBlockClass = FirmwareInfoBlockV2.class;
        }
        
        try {
            byte[] firmwareInfoBlockSegment = Arrays.copyOfRange(
                firmwareSegment,
                firmwareSegment.length - firmwareInfoBlockOffset - firmwareInfoBlockSize,
                firmwareSegment.length - firmwareInfoBlockOffset);
            FirmwareInfoBlock firmwareInfoBlock = FirmwareInfoBlockFactory.createFirmwareInfoBlock(
                firmwareInfoBlockSegment,
                firmwareInfoBlockClass);
            logger.debug(firmwareInfoBlock.toString());
            
            return firmwareInfoBlock.isValid();
        }
        catch(Exception exception) {
            // Any failure while building the block is wrapped here, which makes read stop trying
            // the remaining formats.
            throw new InitializationException(exception);
        }
    }

}
