/*
 * Outgoing frames implement send to write their fields into a FrameOutputStream.
 */
package at.draverel.esl.accesspoint.serial;

import java.io.IOException;

public interface UartReply extends UartFrame {
    public void send(FrameOutputStream stream) throws IOException;
}
