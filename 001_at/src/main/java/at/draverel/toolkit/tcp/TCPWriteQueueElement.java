package at.draverel.toolkit.tcp;

import at.draverel.toolkit.tcp.scheduling.TCPTaskLevel;

import java.nio.ByteBuffer;

/**
 * An element of a {@link TCPWriteQueue} which represents an outgoing TCP message.
 * @see TCPWriteQueue
 */
public interface TCPWriteQueueElement
{
    
    /**
     * Transfer data from this {@link TCPWriteQueueElement} to the given {@link ByteBuffer}.
     * @param transferBuffer the {@link ByteBuffer} to copy the data to.
     * @return true if we could completely transfer all data of this {@link TCPWriteQueueElement} to the
     * {@link ByteBuffer} provided.
     */
    public boolean transferTo(ByteBuffer transferBuffer);
    
    /**
     * Returns the task level this element runs at.
     * @return the task level this element runs at.
     */
    public TCPTaskLevel getTaskLevel();
    
    /**
     * The purpose of this method is to identify whether this element represents
     * a close TCP message, identifying that the closing logic should be triggered on
     * the tcp connection.
     * @return true if the queue element represents the closing of a tcp connection.
     */
    public boolean isClose();
}
