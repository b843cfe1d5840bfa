/*
 * Maps numeric MCU codes to named constants, each with a description and a validity flag.
 * getMCUType searches the constants in order and falls back to UNKNOWN.
 */
package at.draverel.toolkit.firmware;

import at.draverel.toolkit.log.ESLLogger;

public enum MCUType {
    UNKNOWN(0, "Unknown", false),

    CC2650(0x0101, "Texas Instruments CC2650F128"),
    CC2640R2F(0x0201, "Texas Instruments CC2640R2F"),

    EFR32FG13P232(0x0301, "Silicon Labs EFR32FG13P232"),
    EFR32FG14V132(0x0302, "Silicon Labs EFR32FG14V132"),

    EFR32FG22C121F256(0x0401, "Silicon Labs EFR32FG22C121F256"),
    EFR32FG22C121F512(0x0402, "Silicon Labs EFR32FG22C121F512");


    public static MCUType getMCUType(int mcuType) {
        for(MCUType type : values()) {
            if(mcuType == type.getType()) {
                return type;
            }
        }
        // Reached for any code that matches no constant, logged in hex and decimal, e.g. 1280 as
        // 0x0500 (1280); code 0 matches UNKNOWN directly and logs nothing.
        ESLLogger.getLogger(MCUType.class).warn("Unknown MCU Type 0x%04X (%d)", mcuType, mcuType);
        return UNKNOWN;
    }


    private final int type;
    private final String description;
    private final boolean isValid;

    /**
     * Every chip constant uses this constructor and so is valid; only UNKNOWN passes false.
     */
    MCUType(int type, String description) {
        this(type, description, true);
    }

    MCUType(int type, String description, boolean isValid) {
        this.type = type;
        this.description = description;
        this.isValid = isValid;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public boolean isValid() {
        return isValid;
    }
}
