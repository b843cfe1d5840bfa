/*
 * Describes each access point type with a long device name, a short name and a default port, plus
 * predicates that group the types by simulation and thin access point use.
 */
package at.draverel.esl.core.accesspoint;

public enum AccessPointType {
    SIMULATED("Simulated Access Point", "Simulated AP", 8080),
    WELRILIX("SES-welrilix Access Point AP-2010", "AP-2010", 8080),
    SIMULATED_THIN_AP("Simulated Thin Access Point", "Simulated Thin-AP UDP", 7353),
    LANCOM("LANCOM L-151E or L-322E", "MAP-2014", 7353),
    USB_AP("USB Access Point", "USB AP", 8080);

    private final String deviceName;
    private final int defaultPort;
    private final String shortName;

    /**
     * The short name is the second argument and the port the third, matching the order in the
     * constant list above.
     */
    private AccessPointType(String deviceName, String shortName, int defaultPort) {
        this.deviceName = deviceName;
        this.shortName = shortName;
        this.defaultPort = defaultPort;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getShortName() {
        return shortName;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    /**
     * True for SIMULATED and SIMULATED_THIN_AP only.
     */
    public boolean isSimulated() {
        return this == SIMULATED || this == SIMULATED_THIN_AP;
    }

    public boolean supportsThinAp() {
        // Includes SIMULATED, which useThinApController and isUdp exclude.
        return this == LANCOM || this == SIMULATED_THIN_AP || this == SIMULATED;
    }

    public boolean useThinApController() {
        return this == LANCOM || this == SIMULATED_THIN_AP;
    }

    /**
     * Returns true for exactly the same two types as useThinApController.
     */
    public boolean isUdp() {
        return this == LANCOM || this == SIMULATED_THIN_AP;
    }
}
