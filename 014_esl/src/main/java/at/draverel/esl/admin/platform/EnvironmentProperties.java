/*
 * Collects a snapshot of the host at construction. The first non-loopback interface that has both
 * an IPv4 address and a hardware address supplies the address, mask, broadcast, adapter name, MAC
 * string and a numeric device id. The os.name property and, optionally, the canonical host name
 * fill in the rest. All fields are final, so the values never refresh after the constructor, and
 * any failure while gathering them becomes an InitializationException.
 */
package at.draverel.esl.admin.platform;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.NetworkAddressUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.apache.log4j.MDC;

public class EnvironmentProperties {

    /* Members */
    private final long deviceUUID;
    private final String hardwareAddress;
    private final String address;
    private final String subnetMask;
    private final String broadcast;
    private final String adapterName;
    private final String operatingSystem;
    private final String hostName;

    /**
     * Scratch holder that lets parseNetworkEnvironment return all interface-derived values at
     * once, before the constructor copies them into final fields.
     */
    private static class NetworkEnvironment {
        long deviceUUID;
        String hardwareAddress;
        String address;
        String subnetMask;
        String broadcast;
        String adapterName;
    }

    /**
     * Passing parseHostname as false skips the name lookup and uses localhost. The catch also
     * turns the RuntimeException thrown when no suitable interface exists into an
     * InitializationException.
     */
    public EnvironmentProperties(boolean parseHostname) throws InitializationException {
        try {
            final NetworkEnvironment network = parseNetworkEnvironment();
            this.deviceUUID = network.deviceUUID;
            this.hardwareAddress = network.hardwareAddress;
            this.address = network.address;
            this.subnetMask = network.subnetMask;
            this.broadcast = network.broadcast;
            this.adapterName = network.adapterName;
            this.operatingSystem = parseOperatingSystem();
            this.hostName = (parseHostname ? parseHostname() : "localhost");

            // Runs last, so the MDC receives the address field already assigned above.
            addMDCLoggingInformation();
        } catch (Exception exc) {
            throw new InitializationException(exc);
        }
    }

    /**
     * Walks interfaces in the order the JDK reports them and returns on the first match, so on a
     * multi-homed host the chosen adapter depends on that order. IPv6 entries are skipped, but an
     * interface with both kinds of address still matches through its IPv4 entry.
     */
    private NetworkEnvironment parseNetworkEnvironment() throws UnknownHostException, SocketException {
        final Enumeration<NetworkInterface> interfaces = NetworkInterface
                .getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();
            if (networkInterface.isLoopback()) {
                continue;
            }

            for (InterfaceAddress interfaceAddress : networkInterface
                    .getInterfaceAddresses()) {
                // getHardwareAddress returns null for interfaces without one, and the check below
                // skips those interfaces.
                byte[] hardwareAddress = networkInterface.getHardwareAddress();
                InetAddress address = interfaceAddress.getAddress();
                InetAddress subnetMask = NetworkAddressUtils
                        .networkPrefixToSubnetMask(interfaceAddress
                                .getNetworkPrefixLength());

                if (interfaceAddress != null && hardwareAddress != null
                        && address instanceof Inet4Address) {
                    NetworkEnvironment network = new NetworkEnvironment();
                    network.address = address.getHostAddress();
                    network.subnetMask = subnetMask.getHostAddress();
                    network.broadcast = NetworkAddressUtils
                            .calculateBroadcastAddress((Inet4Address) address,
                                    interfaceAddress.getNetworkPrefixLength())
                            .getHostAddress();
                    network.adapterName = networkInterface.getDisplayName();
                    network.hardwareAddress = NetworkAddressUtils
                            .hardwareAddressToString(hardwareAddress);
                    network.deviceUUID = generateUUID(hardwareAddress);
                    return network;
                }
            }
        }

        // Reached when no interface qualifies, for example on a host with only loopback or only
        // IPv6 addresses.
        throw new RuntimeException("Could not load network information");
    }

    /**
     * Matches on lowercase substrings of os.name. For example, "Mac OS X" becomes "mac os x",
     * misses the first two checks and yields MAC; a name containing none of the three gives OTHER.
     */
    private String parseOperatingSystem() {
        // Get the operating system name
        final String osProperty = System.getProperty("os.name").toLowerCase();
        if (osProperty.indexOf("windows") > -1) {
            return "WINDOWS";
        }
        if (osProperty.indexOf("linux") > -1) {
            return "LINUX";
        }
        if (osProperty.indexOf("mac") > -1) {
            return "MAC";
        }

        return "OTHER";
    }

    /**
     * Falls back to localhost when the local host name cannot be resolved.
     */
    private String parseHostname() {
        try {
            final InetAddress address = InetAddress.getLocalHost();
            return address.getCanonicalHostName();
        } catch (UnknownHostException ignore) {
        }

        return "localhost";
    }

    /**
     * Packs the address bytes big-endian into a long, and the & 0xFF stops negative bytes from
     * sign-extending. For 00:11:22:33:44:55 the steps run 0x11, 0x1122 and so on up to
     * 0x001122334455, which is 73588229205. On a longer address only the last eight bytes survive,
     * because earlier bytes are shifted out.
     */
    private long generateUUID(byte[] hardwareAddress) {
        long deviceUUID = 0;
        for (byte addressByte : hardwareAddress) {
            deviceUUID = (addressByte & 0xFF) | (deviceUUID << 8);
        }
        return deviceUUID;
    }

    public String getMacAddress() {
        return this.hardwareAddress;
    }

    public String getIPAddress() {
        return this.address;
    }

    public String getSubnetMask() {
        return this.subnetMask;
    }

    public String getBroadcast() {
        return this.broadcast;
    }

    public String getOperatingSystem() {
        return this.operatingSystem;
    }

    public String getUUID() {
        return Long.toString(this.deviceUUID);
    }

    public String getAdapterName() {
        return this.adapterName;
    }

    public String getHostName() {
        return this.hostName;
    }

    public static void main(String[] args) throws Exception {
        final EnvironmentProperties environmentProperties = new EnvironmentProperties(true);
        System.out.println(environmentProperties.getOperatingSystem());
        System.out.println(environmentProperties.getAdapterName());
        System.out.println(environmentProperties.getUUID());
        System.out.println(environmentProperties.getMacAddress());
        System.out.println(environmentProperties.getIPAddress());
        System.out.println(environmentProperties.getSubnetMask());
        System.out.println(environmentProperties.getBroadcast());
        System.out.println(environmentProperties.getHostName());
    }

    private void addMDCLoggingInformation() {
        // MDC values are held per thread, so ADDRESS appears in log events from the thread that
        // built this object.
        MDC.put("ADDRESS", (this.address != null ? this.address : "localhost"));
    }
}
