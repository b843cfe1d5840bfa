package at.draverel.toolkit.appliance.led;

/**
 * Led Types in ESL Devices
 */
public enum LedType {

    /**
     * Top Led
     */
    TOP,
    /**
     * Bottom Led
     */
    BOTTOM
}
