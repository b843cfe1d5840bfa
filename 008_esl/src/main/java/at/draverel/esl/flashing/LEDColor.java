/*
 * Gives each LED color an integer code from 0 to 7, each code used once, and maps codes back to
 * colors.
 */
package at.draverel.esl.flashing;

public enum LEDColor {

    WHITE(0x07),
    RED(0x04),
    GREEN(0x02),
    BLUE(0x01),
    YELLOW(0x06),
    CYAN(0x03),
    MAGENTA(0x05),
    OFF(0x00);

    public final static LEDColor DEFAULT_COLOR = WHITE;

    private final int value;

    LEDColor(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Does a linear search over values(). An unknown code such as 8 or -1 returns WHITE instead of
     * failing.
     */
    public static LEDColor fromValue(int value) {
        for (LEDColor color : LEDColor.values()) {
            if (color.getValue() == value) {
                return color;
            }
        }
        return DEFAULT_COLOR;
    }

}
