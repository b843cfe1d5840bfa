/*
 * Decodes integers, addresses and radio metrics from a wrapped byte stream, low byte first except
 * in the two LittleEndian readers, which take the high byte first. Each call consumes bytes in
 * order, so fields must be read in the frame's layout order.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.esl.core.TransmissionInfo;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.RxMetrics;

import java.io.IOException;
import java.io.InputStream;

public class FrameInputStream extends InputStream
{
    private final InputStream inputStream;
    /**
     * Scratch buffer shared by both address readers; each call overwrites it before building the
     * Address.
     */
    private final byte[] simplicitiAddress = new byte[4];

    public FrameInputStream(InputStream inputStream)
    {
        this.inputStream = inputStream;
    }

    public int read() throws IOException
    {
        return inputStream.read();
    }

    public int readByte() throws IOException
    {
        return inputStream.read();
    }

    /**
     * Two's complement of one byte: 0xFF gives 127 - 128 = -1 and 0x80 gives -128; an
     * end-of-stream -1 also maps to -1.
     */
    public int readSignedByte() throws IOException
    {
        int value = readByte();
        return (value & 0x7F) + ((value & 0x80) == 0x80 ? -128 : 0);
    }

    /**
     * Bytes 0x34 then 0x12 give 0x1234; Java evaluates the left read first, which fixes the byte
     * order.
     */
    public int readWord() throws IOException
    {
        return inputStream.read() | inputStream.read() << 8;
    }

    public int readSignedWord() throws IOException
    {
        int value = inputStream.read() | inputStream.read() << 8;
        return (value & 0x7FFF) + ((value & 0x8000) == 0x8000 ? -32768 : 0);
    }

    public int readInteger24() throws IOException
    {
        return inputStream.read() | inputStream.read() << 8 | inputStream.read() << 16;
    }

    /**
     * The first byte is the high byte: 0x12 then 0x34 give 0x1234.
     */
    public int readWordLittleEndian() throws IOException
    {
        return inputStream.read() << 8 | inputStream.read();
    }

    /**
     * A set top bit in the fourth byte makes the int negative.
     */
    public int read32BitWord() throws IOException
    {
        return inputStream.read() | inputStream.read() << 8 | inputStream.read() << 16 | inputStream.read() << 24;
    }

    public int read32BitWordLittleEndian() throws IOException
    {
        return inputStream.read() << 24 | inputStream.read() << 16 | inputStream.read() << 8 | inputStream.read();
    }

    /**
     * Loops because one read may return fewer bytes than asked; the result is below length only
     * when the stream ends, so callers must check the count.
     */
    public int readBytes(byte[] dataBytes, int offset, int length) throws IOException
    {
        int bytesRead = 0;
        while (bytesRead < length)
        {
            int count = inputStream.read(dataBytes, offset + bytesRead, length - bytesRead);
            if (count < 0)
            {
                break;
            }
            bytesRead += count;
        }
        return bytesRead;
    }

    public Address readAddress() throws IOException
    {
        readBytes(simplicitiAddress, 0, 4);
        Address temp = Address.fromSimplicitiAddress(simplicitiAddress);
        return temp;
    }

    /* Reads the remaining three address bytes; the first byte is given */

    public Address readAddressPart(int addressExtension) throws IOException
    {
        simplicitiAddress[0] = (byte) addressExtension;
        readBytes(simplicitiAddress, 1, 3);
        return Address.fromSimplicitiAddress(simplicitiAddress);
    }

    public RxMetrics readRxMetrics() throws IOException
    {
        int rssi = readSignedByte();
        int lqi = readByte();
        return RxMetrics.getFrom(rssi, lqi);
    }

    /**
     * Layout is six bytes: label RSSI and LQI, transmitter RSSI and LQI, then a two-byte packet
     * count.
     */
    public TransmissionInfo readTransmissionInfo() throws IOException
    {
        RxMetrics labelRxMetrics = readRxMetrics();
        RxMetrics transmitterRxMetrics = readRxMetrics();
        int txPacketCount = readWord();
        return new TransmissionInfo(labelRxMetrics, transmitterRxMetrics, txPacketCount);
    }

    /**
     * skip may return 0 before the end of the stream, so one byte is read to tell a stall from the
     * end; fewer than length is returned only at end of stream.
     */
    public long skipBytes(int length) throws IOException
    {
        long bytesSkipped = 0;
        while (bytesSkipped < length)
        {
            long skipped = inputStream.skip(length - bytesSkipped);
            if (skipped <= 0)
            {
                if (inputStream.read() < 0)
                {
                    break;
                }
                skipped = 1;
            }
            bytesSkipped += skipped;
        }
        return bytesSkipped;
    }
}
