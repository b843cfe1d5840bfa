/*
 * Immutable settings of one UDP access point: its id, web server configuration, host string with
 * its resolved InetAddress, remote UDP port, and a flag that keeps the dispatcher from connecting
 * to it.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.toolkit.InitializationException;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class UDPAccessPointConfiguration {

    private final int accessPointId;

    private final String address;
    private final int udpPort;
    private final InetAddress inetAddress;

    private final ThinAccessPointWebServerConfiguration serverConfiguration;

    private final boolean permanentlyOffline;

    /**
     * Resolves the address once here, so later lookups by InetAddress compare against this fixed
     * result. A host that cannot be resolved fails construction with an InitializationException.
     */
    public UDPAccessPointConfiguration(int accessPointId, ThinAccessPointWebServerConfiguration serverConfiguration, String address, int udpPort, boolean permanentylOffline) throws InitializationException {
        this.accessPointId = accessPointId;
        this.serverConfiguration = serverConfiguration;
        this.address = address;
        this.udpPort = udpPort;
        this.permanentlyOffline = permanentylOffline;

        try {
            this.inetAddress = InetAddress.getByName(address);
        } catch (UnknownHostException exc) {
            throw new InitializationException(exc);
        }
    }

    public int getAccessPointId() {
        return accessPointId;
    }

    public ThinAccessPointWebServerConfiguration getServerConfiguration() {
        return serverConfiguration;
    }

    public String getAddress() {
        return address;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public int getUDPPort() {
        return udpPort;
    }

    public boolean isPermanentlyOffline() {
        return permanentlyOffline;
    }

    /**
     * Calls toString on the server configuration, so it needs a non-null one.
     */
    public String toString() {
        return String.format("[%s] id: %d, server: %s, address: %s, udp: %d", getClass().getSimpleName(), accessPointId, serverConfiguration.toString(), address, udpPort);
    }
}
