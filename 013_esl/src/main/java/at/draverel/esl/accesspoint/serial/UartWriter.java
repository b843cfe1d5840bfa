/*
 * Runs a dedicated thread that takes frames from a FrameQueue and writes each one to the output
 * stream until shutdown is requested.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

import java.io.OutputStream;

public class UartWriter extends Thread implements Shutdownable {
    static ESLLogger logger = ESLLogger.getLogger(UartWriter.class);

    private final OutputStream outputStream;
    private final FrameQueue frameQueue;
    private volatile boolean shutdownRequested;

    public UartWriter(OutputStream outputStream, FrameQueue frameQueue) {
        super("UartWriter");
        this.outputStream = outputStream;
        this.frameQueue = frameQueue;
    }

    @Override
    public void run() {
        while(!shutdownRequested) {
            try {
                UartLowlevelOutputFrame frame = frameQueue.getFrame();
                frame.write(outputStream);
            } catch(InterruptedException exc) {
                logger.info("Interrupting UartWriter");
            } catch(Exception exc) {
                logger.logException(exc);
            }
        }
    }

    @Override
    public void shutdown() {
        // The flag is set before the interrupt so the woken thread sees it when it re-checks the
        // loop condition.
        shutdownRequested = true;
        this.interrupt();
    }
}
