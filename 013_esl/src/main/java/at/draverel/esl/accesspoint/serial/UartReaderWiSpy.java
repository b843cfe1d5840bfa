/*
 * Runs the same read loop as UartReader, but with UartLowlevelFrameWiSpy.loadFrame and a
 * SerialEventHandlerWiSpy. The superclass receives null for both; this run replaces its loop.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.Shutdownable;

import java.io.InputStream;

public class UartReaderWiSpy extends UartReader implements Shutdownable {

    private final InputStream inputStream;

    private final SerialEventHandlerWiSpy eventHandler;

    /**
     * shutdown here sets this field, which the overriding run reads.
     */
    private volatile boolean shutdownRequested;

    public UartReaderWiSpy(InputStream in, SerialEventHandlerWiSpy serialEventHandlerWiSpy) {
        super(null, (SerialEventHandler) null);
        this.inputStream = in;
        eventHandler = serialEventHandlerWiSpy;
    }

    @Override
    public void run() {
        final byte[] dataBuffer = new byte[512];

        while (!shutdownRequested) {
            try {
                UartLowlevelFrame frame = UartLowlevelFrameWiSpy.loadFrame(inputStream, dataBuffer);
                eventHandler.processFrame(frame);
            } catch (FrameException exc) {
                logger.info("Frame error: %s", exc.getMessage());
            } catch (Exception exc) {
                // Only Exception is caught, so an Error ends this thread, unlike in UartReader.
                logger.logException(exc);
            }
        }
    }

    public void shutdown() {
        shutdownRequested = true;
        interrupt();
    }
}
