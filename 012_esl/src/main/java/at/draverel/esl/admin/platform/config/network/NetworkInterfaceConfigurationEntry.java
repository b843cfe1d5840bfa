/*
 * Pairs an interface name with its settings. The one-argument constructor uses DHCP by default.
 */
package at.draverel.esl.admin.platform.config.network;

public class NetworkInterfaceConfigurationEntry {

    private final String interfaceName;
    private final NetworkInterfaceConfiguration networkInterface;

    public NetworkInterfaceConfigurationEntry(String interfaceName) {
        this(interfaceName, new NetworkInterfaceConfiguration());
    }

    public NetworkInterfaceConfigurationEntry(String interfaceName, NetworkInterfaceConfiguration networkInterface) {
        this.interfaceName = interfaceName;
        this.networkInterface = networkInterface;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public NetworkInterfaceConfiguration getNetworkInterface() {
        return networkInterface;
    }

    @Override
    public String toString() {
        // Returns just the name, for example "eth0", and leaves out the address settings.
        return getInterfaceName();
    }
}
