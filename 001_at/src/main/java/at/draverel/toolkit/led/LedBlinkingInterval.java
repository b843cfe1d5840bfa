/*
 * Three fixed blink speeds for an LED, each carrying a period value; OFF holds -1 rather than a
 * period.
 */
package at.draverel.toolkit.led;

public enum LedBlinkingInterval {
    OFF(-1),
    SLOW(2000),
    FAST(200);
    private final long blinkingInterval;

    private LedBlinkingInterval(long blinkingInterval) {
        this.blinkingInterval = blinkingInterval;
    }

    public long getBlinkingInterval() {
        return blinkingInterval;
    }
}
