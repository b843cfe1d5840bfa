package at.draverel.toolkit.udp;

import java.net.InetAddress;

/**
 * The remote end of a UDP exchange: port and address.
 */
public class RemoteUDPHost {

    private final int port;
    private final InetAddress address;

    public RemoteUDPHost(int port, InetAddress address) {
        this.port = port;
        this.address = address;
    }

    /**
     * True if a packet from this port and address comes from this host.
     */
    public boolean equals(int port, InetAddress address) {
        return this.port == port && this.address.equals(address);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RemoteUDPHost && equals(((RemoteUDPHost) other).port, ((RemoteUDPHost) other).address);
    }

    @Override
    public int hashCode() {
        return 31 * port + address.hashCode();
    }
}
