/*
 * A header is valid when its high nibble is 0xA, i.e. 0xa0 through 0xaf.
 */
package at.draverel.esl.accesspoint.serial;

public interface UartFrame {
    public final static int HEADER = 0xa0;

    public final static int HEADER_MASK = 0xf0;
}
