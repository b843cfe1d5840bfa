package at.draverel.esl.admin.platform;

import at.draverel.toolkit.NetworkAddressUtils;

import java.net.Inet4Address;

/**
 * Describes one network interface configuration. All fields are final, but the hardware address
 * array is stored by reference, not copied.
 */
public class NetworkProperty {
    private final byte[] hardwareAddress;
    private final String address;
    private final String subnetMask;
    private final String broadcast;
    private final String interfaceName;
    private final String adapterName;
    private final Inet4Address inetAddress;
    private final String hardwareAddressString;

    /**
     * Creates a interface definition, bound to a specific hardware address.
     *
     * @param hardwareAddress the hardware address the definition is bound to
     * @param inetAddress     the associated IPv4 address
     * @param address         the address to set (assuming DHCP will not be used)
     * @param subnetMask      the subnet mask to set (assuming DHCP will not be used)
     * @param broadcast       the broadcast pattern to set (with ISC DHCP, this should be "+" or "", though it could be an explicit IP)
     * @param interfaceName   the interface name to set (e.g. eth0, wlan0 etc.)
     * @param adapterName     the adapter name to set (e.g. bond0, br0)
     */
    public NetworkProperty(byte[] hardwareAddress, Inet4Address inetAddress, String address, String subnetMask, String broadcast, String interfaceName, String adapterName) {
        this.hardwareAddress = hardwareAddress;
        // The string form is computed once here. Later changes to the array are not reflected in
        // it.
        this.hardwareAddressString = NetworkAddressUtils.hardwareAddressToString(hardwareAddress);
        this.inetAddress = inetAddress;
        this.address = address;
        this.subnetMask = subnetMask;
        this.broadcast = broadcast;
        this.interfaceName = interfaceName;
        this.adapterName = adapterName;
    }

    /**
     * Creates a interface definition, bound to a specific hardware address.
     *
     * @param hardwareAddressString the hardware address string the definition is bound to
     * @param address               the address to set (assuming DHCP will not be used)
     * @param subnetMask            the subnet mask to set (assuming DHCP will not be used)
     * @param broadcast             the broadcast pattern to set (with ISC DHCP, this should be "+" or "", though it could be an explicit IP)
     * @param interfaceName         the interface name to set (e.g. eth0, wlan0 etc.)
     * @param adapterName           the adapter name to set (e.g. bond0, br0)
     */
    public NetworkProperty(String hardwareAddressString, String address, String subnetMask, String broadcast, String interfaceName, String adapterName) {
        // This constructor leaves hardwareAddress and inetAddress null, so callers of those
        // getters must handle null.
        this.hardwareAddressString = hardwareAddressString;
        this.hardwareAddress = null;
        this.inetAddress = null;
        this.address = address;
        this.subnetMask = subnetMask;
        this.broadcast = broadcast;
        this.interfaceName = interfaceName;
        this.adapterName = adapterName;
    }


    /**
     * @return network hardware address (MAC)
     */
    public byte[] getHardwareAddress() {
        // Returns the stored array itself. It is null when the object was built from a string.
        return hardwareAddress;
    }

    /**
     * @return network hardware address (MAC) as string
     */
    public String getHardwareAddresString() {
        // This is the only hardware address form that both constructors always set.
        return hardwareAddressString;
    }


    /**
     * return ipv4 address
     *
     * @return return associated inetAddress or null
     */
    public Inet4Address getInetAddress() {
        return inetAddress;
    }

    /**
     * @return the address as string representation
     */
    public String getAddress() {
        return address;
    }


    /**
     * @return the subnetMask for address representation
     */
    public String getSubnetMask() {
        return subnetMask;
    }


    /**
     * @return the broadcast as string for address representation
     */
    public String getBroadcast() {
        return broadcast;
    }


    /**
     * @return the interface name to set (e.g. eth0, wlan0 etc.)
     */
    public String getInterfaceName() {
        return interfaceName;
    }


    /**
     * @return the adapter name to set (e.g. bond0, br0)
     */
    public String getAdapterName() {
        return adapterName;
    }


}
