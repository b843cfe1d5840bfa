package at.draverel.esl.accesspoint.controller;

import at.draverel.toolkit.InitializationException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Description of one thin AP. All fields are final except the resolved address, which
 * resolveInetAddress can refresh.
 */
public class ThinAccessPointConfiguration {

    /**
     * Id of the access point.
     */
    private final int accessPointId;

    /**
     * Address of the AP.
     */
    private final String remoteAddress;

    /**
     * Port of the remote
     */
    private final int remotePort;

    /**
     * Resolved address.
     */
    private InetAddress inetAddress;

    /**
     * Server configuration.
     */
    private final ThinAccessPointWebServerConfiguration serverConfiguration;

    /**
     * True, if this thin AP definition marks an AP that is permanently offline.
     */
    private final boolean permanentlyOffline;

    public ThinAccessPointConfiguration(int accessPointId, ThinAccessPointWebServerConfiguration serverConfiguration,
                                        String remoteAddress, int remotePort, boolean permanentylOffline) throws InitializationException {
        this.accessPointId = accessPointId;
        this.serverConfiguration = serverConfiguration;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        this.permanentlyOffline = permanentylOffline;

        // The host is resolved eagerly, so an unresolvable address makes construction fail with
        // InitializationException rather than surfacing later.
        try {
            resolveInetAddress();
        } catch (UnknownHostException exc) {
            throw new InitializationException(exc);
        }
    }

    /**
     * Resolves the inet address that corresponds to the remote address.
     *
     * @throws UnknownHostException when the remote address can't be resolved
     */
    public void resolveInetAddress() throws UnknownHostException {
        // If resolution throws, the assignment is skipped and the previously resolved address
        // stays in place.
        this.inetAddress = InetAddress.getByName(remoteAddress);
    }

    public int getAccessPointId() {
        return accessPointId;
    }

    public ThinAccessPointWebServerConfiguration getServerConfiguration() {
        return serverConfiguration;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public boolean isPermanentlyOffline() {
        return permanentlyOffline;
    }

    @Override
    public String toString() {
        // Calls serverConfiguration.toString(), so serverConfiguration must not be null when this
        // is used.
        return String.format("[%s] id: %d, server: %s, address: %s, udp: %d", getClass().getSimpleName(), this.accessPointId, this.serverConfiguration.toString(), this.remoteAddress, this.remotePort);
    }
}
