/*
 * The 0xaf slot reply holds a FrameOutputStream. send writes nothing, so the reply's content is
 * reachable only through getStream.
 */
package at.draverel.esl.accesspoint.serial;

import java.io.IOException;

public class UartSlotReply implements UartReply {
    public static final int COMMAND_ID = 0xaf;

    public static final int LENGTH = 477;

    private final FrameOutputStream stream;

    public UartSlotReply(FrameOutputStream stream) {
        this.stream = stream;
    }

    public FrameOutputStream getStream() {
        return stream;
    }

    public void send(FrameOutputStream stream) throws IOException {
    }
}
