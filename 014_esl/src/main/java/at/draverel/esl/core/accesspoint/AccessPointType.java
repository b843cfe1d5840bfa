package at.draverel.esl.core.accesspoint;

/**
 * Each device family carries its display name and default port; SIMULATED and WELRILIX share 8080.
 */
public enum AccessPointType {

    SIMULATED("Simulated Access Point", 8080),
    WELRILIX("welrilix Access Point AP-2010", 8080),
    LANCOM("LANCOM L-151E or L-322E", 7353);

    private final String deviceName;
    private final int defaultPort;

    private AccessPointType(String deviceName, int defaultPort) {
        this.deviceName = deviceName;
        this.defaultPort = defaultPort;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

}
