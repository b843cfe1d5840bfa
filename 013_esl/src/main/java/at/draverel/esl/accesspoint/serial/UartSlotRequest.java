/*
 * The 0xae slot request wraps a FrameInputStream; its LENGTH of 74 is also the waiting-byte
 * threshold that loadFrame logs against.
 */
package at.draverel.esl.accesspoint.serial;

public class UartSlotRequest extends UartRequest {
    public static final int COMMAND_ID = 0xae;

    public static final int LENGTH = 74;

    private final FrameInputStream stream;

    public UartSlotRequest(FrameInputStream stream) {
        this.stream = stream;
    }

    public FrameInputStream getStream() {
        return stream;
    }
}
