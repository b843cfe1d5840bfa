/*
 * A bridge interface setting that adds an enabled flag to the address and netmask it inherits.
 */
package at.draverel.esl.admin.platform.config.network;

public class BridgeNetworkConfiguration extends NetworkInterfaceConfiguration {

    private final boolean enabled;

    public BridgeNetworkConfiguration(String address, String netmask) {
        super(address, netmask);
        this.enabled = true;
    }

    public BridgeNetworkConfiguration(boolean enabled) {
        // The implicit super() call makes this a DHCP setting with null address and netmask.
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
