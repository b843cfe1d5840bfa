/*
 * Lists the access point kinds, each with a device name, a short name and the default port that
 * AccessPointHelper.parse uses when an address has no port part.
 */
package at.draverel.esl.core.accesspoint;

public enum AccessPointType {

    SIMULATED("Simulated Access Point", "Simulated AP", 8080),
    WELRILIX("welrilix Access Point AP-2010", "AP-2010", 8080),
    LANCOM("LANCOM L-151E or L-322E", "MAP-2014", 7353);

    private final String deviceName;

    private final int defaultPort;

    private final String shortName;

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
}
