/*
 * Enumerates battery types by their numeric identifier and resolves an identifier back to its
 * constant, with UNKNOWN for any identifier that no constant declares.
 */
package at.draverel.esl.battery;

public enum BatteryType {

    DEFAULT(0),
    FREEZER(1),
    POUCH_CELL(2),
    POWER_RAIL(3),

    UNKNOWN(-1);

    private final int batteryIdentifier;

    BatteryType(int batteryIdentifier) {
        this.batteryIdentifier = batteryIdentifier;
    }

    public int getBatteryIdentifier() {
        return batteryIdentifier;
    }

    /**
     * A 4-bit identifier from ProductConfig.valueOf can never be -1, so UNKNOWN comes back there
     * only for identifiers 4 to 15.
     */
    public static BatteryType valueOf(int batteryIdentifier) {
        for (BatteryType type : values()) {
            if (type.getBatteryIdentifier() == batteryIdentifier) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
