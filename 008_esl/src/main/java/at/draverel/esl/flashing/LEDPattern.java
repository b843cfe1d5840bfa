/*
 * Numbers eight blink patterns with codes 0 through 7 and maps codes back. These codes are what
 * BasicLED.getLEDData sends.
 */
package at.draverel.esl.flashing;

public enum LEDPattern {

    PATTERN_0(0),
    PATTERN_1(1),
    PATTERN_2(2),
    PATTERN_3(3),
    PATTERN_4(4),
    PATTERN_5(5),
    PATTERN_6(6),
    PATTERN_7(7);

    public final static LEDPattern DEFAULT_PATTERN = PATTERN_0;

    private int value;

    LEDPattern(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any value outside 0 to 7 falls back to PATTERN_0, so a bad code cannot be told apart from a
     * real 0.
     */
    public static LEDPattern fromValue(int value) {
        for (LEDPattern pattern : LEDPattern.values()) {
            if (pattern.getValue() == value) {
                return pattern;
            }
        }
        return DEFAULT_PATTERN;
    }

}
