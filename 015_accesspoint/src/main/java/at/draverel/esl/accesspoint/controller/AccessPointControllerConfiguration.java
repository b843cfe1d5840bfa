package at.draverel.esl.accesspoint.controller;

/**
 * One entry of an access point controller configuration file: the access point id, the address of
 * the thin access point and its port.
 */
public class AccessPointControllerConfiguration {

    private final int accessPointId;
    private final String address;
    private final Integer port;

    public AccessPointControllerConfiguration(int accessPointId, String address, Integer port) {
        this.accessPointId = accessPointId;
        this.address = address;
        this.port = port;
    }

    public int getAccessPointId() {
        return accessPointId;
    }

    public String getAddress() {
        return address;
    }

    public Integer getPort() {
        return port;
    }
}
