/*
 * Classifies a power reading into four levels, each with a fixed description, parsed from a name
 * or an integer code.
 */
package at.draverel.esl.core;

public enum PowerStatus {
    GOOD("Good power status"),
    LOW("Battery replacement required within a few weeks (if label is battery powered)"),
    BAD("Immediate battery replacement required (if label is battery powered)"),
    UNKNOWN("No recent power sensor value available");

    private final String description;

    PowerStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isGood() {
        return this == GOOD;
    }

    public boolean isLow() {
        return this == LOW;
    }

    public boolean isBad() {
        return this == BAD;
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    public static PowerStatus fromString(String value) {
        // Case-insensitive, so "low" becomes LOW; an unmatched name throws
        // IllegalArgumentException and null throws NullPointerException.
        return PowerStatus.valueOf(value.toUpperCase());
    }

    public static PowerStatus valueOf(int powerStatus) {
        // Codes 0, 1 and 2 map to BAD, LOW and GOOD; any other code, such as 3 or -1, gives
        // UNKNOWN.
        switch (powerStatus) {
            case 0:
                return BAD;
            case 1:
                return LOW;
            case 2:
                return GOOD;
            default:
                return UNKNOWN;
        }
    }

    public boolean isOk() {
        // LOW still counts as ok; only BAD and UNKNOWN do not.
        return isGood() || isLow();
    }
}
