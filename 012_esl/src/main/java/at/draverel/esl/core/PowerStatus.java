/*
 * Battery health states reported for a label, each with a readable description, with mappings to
 * and from the numeric codes 0 to 3 and a parser for names.
 */
package at.draverel.esl.core;

public enum PowerStatus {
    GOOD("Good power status"),
    LOW("Battery replacement required within a few weeks (if label is battery powered)"),
    BAD("Immediate battery replacement required (if label is battery powered)"),
    UNKNOWN("No recent power sensor value available");

    private final String description;

    private PowerStatus(String description) {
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

    public boolean isLowOrBad() {
        return isLow() || isBad();
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    /**
     * Matches by constant name after upper-casing, so "low" gives LOW; an unknown name throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static PowerStatus fromString(String value) {
        return PowerStatus.valueOf(value.toUpperCase());
    }

    /**
     * Inverse of toByte: 0 is BAD, 1 LOW, 2 GOOD, 3 UNKNOWN; any other value, such as 7 or -1,
     * also maps to UNKNOWN.
     */
    public static PowerStatus valueOf(int powerStatus) {
        switch(powerStatus) {
            case 0: return BAD;
            case 1: return LOW;
            case 2: return GOOD;
            case 3: return UNKNOWN;
            default: return UNKNOWN;
        }
    }

    public byte toByte() {
        switch(this) {
            case BAD: return 0;
            case LOW: return 1;
            case GOOD: return 2;
            case UNKNOWN: return 3;
            default: return 3;
        }
    }

    /**
     * True for GOOD and LOW only, so BAD and UNKNOWN both count as not ok.
     */
    public boolean isOk(){
        return isGood() || isLow();
    }

}
