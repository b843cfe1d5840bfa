package at.draverel.toolkit.tcp;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.scheduling.TCPTaskLevel;

import java.nio.ByteBuffer;

/**
 * A {@link TCPDefaultWriteQueueElement} is a convenience class for
 * {@link TCPCommunicationChannel} instances which shall not perform special
 * de/encoding of application data being written.
 */
public class TCPDefaultWriteQueueElement implements TCPWriteQueueElement {

    private static ESLLogger logger = ESLLogger.getLogger(TCPDefaultWriteQueueElement.class);

    public final byte[] packetData;
    /**
     * Only the first filledBytes bytes of packetData are sent.
     */
    public final int filledBytes;
    /**
     * Tracks the number of bytes which could already be transferred, so that
     * an unfinished transfer can be continued.
     */
    public int transfered;

    /**
     * Constructs a {@link TCPDefaultWriteQueueElement} with the passed data
     *
     * @param packetData The bytes which should be written out to a
     * {@link TCPCommunicationChannel}
     * @param filledBytes The size of packetData
     */
    public TCPDefaultWriteQueueElement(byte[] packetData, int filledBytes) {
        super();
        this.packetData = packetData;
        this.filledBytes = filledBytes;
        this.transfered = 0;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * In this default implementation the byte[] of this element is used for
     * filling the buffer via {@link ByteBuffer#put(byte[], int, int)}. If the
     * buffer's remaining space is exceeded the {@link ByteBuffer} is filled
     * completely and false is returned, so the remainder can be transferred
     * later.
     */
    @Override
    public boolean transferTo(ByteBuffer buffer) {
        // A full buffer takes nothing and returns false, leaving transfered unchanged for the next
        // attempt.
        if (!buffer.hasRemaining()) {
            logger.warn("TCP channel output buffer is full!!! If this happens it means that the previous transfer has not yet been completed.");
            return false;
        }
        // Example: filledBytes 100, transfered 40 leaves 60. With 25 bytes free, 25 are put,
        // transfered becomes 65 and false is returned; the next call sends 35.
        int toTransfer = filledBytes - transfered;
        if (buffer.remaining() >= toTransfer) {
            // Returns true once the remainder fits, which marks the element as fully written.
            buffer.put(packetData, transfered, toTransfer);
            logger.info("Transfered = %d", toTransfer);
            return true;
        }
        else {
            int bufferSpace = buffer.remaining();
            buffer.put(packetData, transfered, bufferSpace);
            transfered += bufferSpace;
            logger.info("Not enough space in the output buffer for whole packet. Transfered = %d", bufferSpace);
            return false;
        }
    }

    @Override
    public TCPTaskLevel getTaskLevel() {
        return TCPTaskLevel.NORMAL;
    }

    @Override
    public boolean isClose() {
        // a default element does not perform a close
        return false;
    }

}
