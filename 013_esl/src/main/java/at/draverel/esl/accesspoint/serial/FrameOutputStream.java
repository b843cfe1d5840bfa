/*
 * Encodes frame values onto a wrapped stream, mirroring the readers: words, 24- and 32-bit
 * integers and version builds go low byte first. Each single write keeps only the low 8 bits of
 * its int, so callers must pass values already in range.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.esl.core.TransmissionInfo;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.RxMetrics;
import at.draverel.toolkit.Version;

import java.io.IOException;
import java.io.OutputStream;

/**
 * All data written by methods of this class are little endian.
 * Data in other endian format must be converted manually.
 */
public class FrameOutputStream extends OutputStream
{
    private final OutputStream outputStream;

    public FrameOutputStream(OutputStream outputStream)
    {
        this.outputStream = outputStream;
    }

    public void write(int data) throws IOException
    {
        outputStream.write(data);
    }

    public void writeBoolean(boolean value) throws IOException
    {
        outputStream.write(value ? 1 : 0);
    }

    public void writeByte(int data) throws IOException
    {
        outputStream.write(data);
    }

    /**
     * 0x1234 is written as 0x34 then 0x12; bits above 16 are dropped.
     */
    public void writeWord(int data) throws IOException
    {
        outputStream.write(data);
        outputStream.write(data >> 8);
    }

    public void writeInteger24(int data) throws IOException
    {
        outputStream.write(data);
        outputStream.write(data >> 8);
        outputStream.write(data >> 16);
    }

    /**
     * Four bytes, low byte first: -1 becomes four 0xFF bytes.
     */
    public void writeInteger32(int data) throws IOException
    {
        outputStream.write(data);
        outputStream.write(data >> 8);
        outputStream.write(data >> 16);
        outputStream.write(data >> 24);
    }

    /**
     * Writes the whole array that getSimplicitiAddress returns, whatever its length.
     */
    public void writeAddress(Address address) throws IOException
    {
        outputStream.write(address.getSimplicitiAddress());
    }

    /* Writes the partial SimpliciTI address */

    public void writeAddressPart(Address address) throws IOException
    {
        outputStream.write(address.getSimplicitiAddressPart());
    }

    public void writeBytes(byte[] dataBytes, int offset, int length) throws IOException
    {
        outputStream.write(dataBytes, offset, length);
    }

    public void writeBytes(byte[] dataBytes) throws IOException
    {
        writeBytes(dataBytes, 0, dataBytes.length);
    }

    /**
     * An RSSI of -1 is written as 0xFF, which readSignedByte turns back into -1.
     */
    public void writeRxMetrics(RxMetrics metrics) throws IOException
    {
        writeByte(metrics.getRssi());
        writeByte(metrics.getLqi());
    }

    /**
     * Uses the same six-byte layout that readTransmissionInfo reads.
     */
    public void writeTransmissionInfo(TransmissionInfo transmissionInfo) throws IOException
    {
        writeRxMetrics(transmissionInfo.getLabelRxMetrics());
        writeRxMetrics(transmissionInfo.getTransmitterRxMetrics());
        writeWord(transmissionInfo.getPacketsTransmitted());
    }

    /**
     * Writes length zero bytes; a zero or negative length writes nothing.
     */
    public void writeZeros(int length) throws IOException
    {
        for (int index = 0; index < length; index++)
        {
            outputStream.write(0);
        }
    }

    /**
     * Passes flush to the wrapped stream so buffered bytes are sent.
     */
    public void flush() throws IOException
    {
        outputStream.flush();
    }

    /**
     * Five bytes: main release, sub release and patch level, then the build as a low-first word.
     */
    public void writeVersion(Version softwareVersion) throws IOException
    {
        byte[] versionData =
                new byte[]{softwareVersion.getMainRelease(), softwareVersion.getSubRelease(), softwareVersion.getPatchLevel()};
        writeBytes(versionData);
        writeWord(softwareVersion.getBuild());
    }
}
