/*
 * An interface setting that is either DHCP, with null address and netmask, or static with the
 * address and netmask given.
 */
package at.draverel.esl.admin.platform.config.network;

public class NetworkInterfaceConfiguration {

    private final boolean dhcp;
    private final String address;
    private final String netmask;

    public NetworkInterfaceConfiguration(String address, String netmask) {
        // Giving an address and netmask always means a static setting; the values are not checked.
        this.dhcp = false;
        this.address = address;
        this.netmask = netmask;
    }

    public NetworkInterfaceConfiguration() {
        this.dhcp = true;
        this.address = null;
        this.netmask = null;
    }

    public boolean isDhcp() {
        return dhcp;
    }

    public String getAddress() {
        return address;
    }

    public String getNetmask() {
        return netmask;
    }
}
