package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.log.ESLLogger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Queue holding at most one output frame; adding a frame discards
 * a frame that is still pending.
 */
public class FrameQueue
{
    static ESLLogger logger = ESLLogger.getLogger(FrameQueue.class);

    /**
     * With capacity 1, add throws IllegalStateException on a full queue, which is why addFrame
     * clears it first.
     */
    private final BlockingQueue<UartLowlevelOutputFrame> queue = new ArrayBlockingQueue<UartLowlevelOutputFrame>(1);

    public void addFrame(UartLowlevelOutputFrame frame)
    {
        if (!queue.isEmpty())
        {
            logger.debug("Discarding output frame");
            queue.clear();
        }
        queue.add(frame);
    }

    public UartLowlevelOutputFrame getFrame() throws InterruptedException
    {
        // Blocks until a frame is available.
        return queue.take();
    }
}
