/*
 * Background thread that loads frames one after another and passes each to
 * SerialEventHandler.processFrame, until shutdown sets the volatile flag.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

import java.io.InputStream;

public class UartReader extends Thread implements Shutdownable {
    static ESLLogger logger = ESLLogger.getLogger(UartReader.class);

    private final InputStream inputStream;
    private final SerialEventHandler eventHandler;

    private volatile boolean shutdownRequested;

    public UartReader(InputStream in, SerialEventHandler eventHandler) {
        super("UartReader");
        this.inputStream = in;
        this.eventHandler = eventHandler;
    }

    @Override
    public void run() {
        // One buffer serves every frame, so processFrame must finish with a frame before the next
        // load overwrites it. 512 bytes exceed the largest possible frame of 256 bytes.
        final byte[] dataBuffer = new byte[512];

        while(!shutdownRequested) {
            try {
                UartLowlevelFrame frame = UartLowlevelFrame.loadFrame(inputStream, dataBuffer);
                eventHandler.processFrame(frame);
            } catch(FrameException exc) {
                // Frame errors, other exceptions and any Throwable are logged, and the loop goes
                // on to the next frame.
                logger.info("Frame error: %s", exc.getMessage());
            } catch(Exception exc) {
                logger.logException(exc);
            } catch(Throwable thr) {
                logger.logException(thr);
            }
        }
    }

    public void shutdown() {
        shutdownRequested = true;
        // The flag is checked only between frames.
        interrupt();
    }
}
