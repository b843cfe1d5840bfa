/*
 * Derives a Base58 system serial from seed data: the seed is either a network interface's hardware
 * address or a device id combined with a system type. Public constructors choose where the seed
 * comes from. The interface-based ones either take the first interface that passes
 * isValidInterface or look one up by name or address, and they throw InitializationException when
 * no seed data results. calculateSystemSerial hashes the seed, keeps 13 bytes, prefixes a one-byte
 * seed-type header and encodes the result with a trailing checksum character. Static helpers list
 * all valid interfaces, build a serial for each, check a serial's checksum and print debug
 * reports.
 */
package at.draverel.toolkit.licensing;

import at.draverel.toolkit.Base58;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.NetworkAddressUtils;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Strings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.ArrayUtils;

public class SystemSerial {
    static ESLLogger logger = ESLLogger.getLogger(SystemSerial.class);

    /**
     * Records where a seed came from. Its header byte is placed in front of the truncated hash, so
     * the two seed sources always give different encoder input, even for equal seed data.
     */
    private enum SystemSeedType {
        GENERATED_FROM_NETWORK_INTERFACE(new byte[] {(byte) 243}),	// 0xF3
        GENERATED_FROM_DEVICE_ID(new byte[] {(byte) 244})			// 0xF4
        ;

        private final byte[] header;

        private SystemSeedType(byte[] header) {
            this.header = header;
        }

        public byte[] getHeader() {
            return header;
        }
    }

    /**
     * Device kind used with a device id; getName also becomes part of the seed's display name.
     */
    public enum SystemType {
        CORE_APPLIANCE("Core-Appliance", new byte[] {(byte) 1}),
        CORE_APPLIANCE_MINI("Core-Appliance-Mini", new byte[] {(byte) 2})
        ;

        private final String name;
        private final byte[] data;

        SystemType(String name, byte[] data) {
            this.name = name;
            this.data = name.getBytes(Charset.forName("UTF-8"));
        }

        public String getName() {
            return name;
        }

        public byte[] getData() {
            return data;
        }
    }

    /**
     * Input to the serial: the seed type, a name pair used only for debug and toString output, and
     * the raw bytes that get hashed.
     */
    public static class SystemSeed {
        private final SystemSeedType systemSeedType;
        private final String interfaceName;
        private final String interfaceDisplayName;
        private final byte[] seedData;

        /**
         * The seed bytes are the device id as four big-endian bytes followed by type.getData();
         * for id 5 they begin 00 00 00 05. The id also serves as the interface name so that debug
         * output has a value to show.
         */
        public SystemSeed(SystemType type, int deviceId) {
            this.systemSeedType = SystemSeedType.GENERATED_FROM_DEVICE_ID;
            this.interfaceName = String.valueOf(deviceId);
            this.interfaceDisplayName = String.format("%s: %d", type.getName(), deviceId);
            this.seedData = ByteBuffer.allocate(4 + type.getData().length).putInt(deviceId).put(type.getData()).array();

        }

        /**
         * Stores the given bytes as the seed, with fixed placeholder names.
         * getValidNetworkInterfaces uses this constructor to compute a serial for each interface
         * it logs.
         */
        public SystemSeed(byte[] hardwareAddress) {
            this.systemSeedType = SystemSeedType.GENERATED_FROM_NETWORK_INTERFACE;
            this.interfaceName = "unknown";
            this.interfaceDisplayName = "Unknown interface";
            this.seedData = hardwareAddress;
        }

        /**
         * The seed is whatever getHardwareAddress returns. That can be null, and
         * calculateSystemSerial then throws.
         */
        public SystemSeed(NetworkInterface networkInterface) throws SocketException {
            this.systemSeedType = SystemSeedType.GENERATED_FROM_NETWORK_INTERFACE;
            this.interfaceName = networkInterface.getName();
            this.interfaceDisplayName = networkInterface.getDisplayName();
            this.seedData = networkInterface.getHardwareAddress();

        }

        public SystemSeedType getSystemSeedType() {
            return systemSeedType;
        }

        public String getInterfaceName() {
            return interfaceName;
        }

        public String getInterfaceDisplayName() {
            return interfaceDisplayName;
        }

        public byte[] getSeedData() {
            return seedData;
        }

        @Override
        public String toString() {
            return String.format(
                "%s (%s) %s",
                interfaceName,
                interfaceDisplayName,
                NetworkAddressUtils.hardwareAddressToString(seedData)
            );
        }
    }

    /**
     * Prints debugAllInterfaces; this fails with InitializationException when the host has no
     * valid interface.
     */
    public static void main(String[] args) throws InitializationException {
        System.out.println(debugAllInterfaces());
    }

    /**
     * The default serial comes first and every valid interface follows, so the primary interface
     * shows up in both sections.
     */
    public static String debugAllInterfaces() throws InitializationException {
        StringBuilder builder = new StringBuilder();

        builder.append("Default system serial:\n");
        builder.append("======================================\n\n");
        SystemSerial defaultSystemSerial = new SystemSerial();
        builder.append(defaultSystemSerial.getDebugString());
        builder.append("\n\nOther interfaces:\n");
        builder.append("======================================\n\n");
        for (SystemSerial systemSerial : getAllNetworkInterfaceSystemSerials()) {
            builder.append(systemSerial.getDebugString());
            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * An interface whose serial can't be built is logged at error level and skipped, so the result
     * can be shorter than getValidNetworkInterfaces.
     */
    public static List<SystemSerial> getAllNetworkInterfaceSystemSerials() {
        List<NetworkInterface> networkInterfaces = getValidNetworkInterfaces();
        List<SystemSerial> systemSerials = new ArrayList<SystemSerial>(networkInterfaces.size());

        for (NetworkInterface networkInterface : networkInterfaces) {
            try {
                SystemSerial systemSerial = new SystemSerial(networkInterface);
                systemSerials.add(systemSerial);
            } catch (InitializationException exc) {
                logger.error(exc.getMessage());
            }
        }

        return Collections.unmodifiableList(systemSerials);
    }

    /**
     * Each constructor sets both fields once. systemSeed is non-null after construction, because a
     * null seed makes calculateSystemSerial throw.
     */
    private final SystemSeed systemSeed;
    private final String systemSerial;

    //Default interface
    public SystemSerial() throws InitializationException {
        // The cast selects the String constructor; a null name there falls back to the primary
        // interface.
        this((String) null);
    }
    
    /**
     * A lookup that matches nothing also falls back to the primary interface, so a wrong name
     * alone never fails. Construction fails only when no valid interface exists at all.
     */
    public SystemSerial(String preferredInterface) throws InitializationException {
        //no interface name provided, fallback to primary interface
        this(Strings.isNullOrEmpty(preferredInterface) ? findPrimaryNetworkInterface() : findByNameOrIPv4Address(preferredInterface));
    }

    /**
     * calculateSystemSeed turns a null interface or a failing SystemSeed constructor into null.
     * calculateSystemSerial then throws, and that is how a missing usable interface reaches
     * callers.
     */
    private SystemSerial(NetworkInterface networkInterface) throws InitializationException {
        systemSeed = calculateSystemSeed(networkInterface);
        systemSerial = calculateSystemSerial();
    }

    /**
     * Any byte array is accepted: no length check happens here, unlike in isValidInterface. A null
     * array makes calculateSystemSerial throw.
     */
    public SystemSerial(byte[] hardwareAddress) throws InitializationException {
        systemSeed = new SystemSeed(hardwareAddress);
        systemSerial = calculateSystemSerial();
    }

    public SystemSerial(SystemType type, int deviceId) throws InitializationException {
        systemSeed = new SystemSeed(type, deviceId);
        systemSerial = calculateSystemSerial();
    }

    public String getSystemSerial() {
        return systemSerial;
    }

    public SystemSeed getSystemSeed() {
        return systemSeed;
    }

    /**
     * The last character is a checksum over the rest. For example, "7Xk3Q" passes only if
     * Base58.calculateCheckSum("7Xk3") returns 'Q'. Strings shorter than two characters can't hold
     * both parts, and a null argument throws NullPointerException.
     */
    public static boolean verifyChecksum(String systemSerial) {
        if (systemSerial.length() < 2)
            return false;

        String encoded = systemSerial.substring(0, systemSerial.length() - 1);
        char checksum = systemSerial.charAt(systemSerial.length() - 1);
        return Base58.calculateCheckSum(encoded) == checksum;
    }

    /**
     * First treats the argument as an interface name, then as a literal address or host name,
     * which InetAddress.getByName may resolve over the network. Any exception, unknown host
     * included, is logged only at debug level before falling back.
     */
    private static NetworkInterface findByNameOrIPv4Address(String preferredInterface) throws InitializationException {
        // lookup interface by name or address
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(preferredInterface);
            if (isValidInterface(networkInterface))
                return networkInterface;

            InetAddress addr = InetAddress.getByName(preferredInterface);
            networkInterface = NetworkInterface.getByInetAddress(addr);
            if (isValidInterface(networkInterface))
                return networkInterface;
        } catch (Exception exc) {
            logger.logExceptionIfDebugEnabled(exc);
        }

        // not found - fallback to primary interface
        logger.info("Interface %s not found - fallback to primary interface", preferredInterface);
        return findPrimaryNetworkInterface();
    }

    /**
     * Logs every interface as Found or Ignoring, with its flags, hardware address and, when valid,
     * its serial. An exception ends the walk; it is logged and the interfaces collected so far are
     * returned.
     */
    public static List<NetworkInterface> getValidNetworkInterfaces() {
        List<NetworkInterface> validInterfaces = new ArrayList<NetworkInterface>();

        try {
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
                NetworkInterface networkInterface = interfaces.nextElement();
                boolean valid = isValidInterface(networkInterface);
                String systemSerial = null;
                if (valid) {
                    // This serial is computed only for the log line below.
                    systemSerial = new SystemSerial(networkInterface.getHardwareAddress()).getSystemSerial();
                    validInterfaces.add(networkInterface);
                }
                logger.info("%s interface %s: up=%b loopback=%b virtual=%b point-to-point=%b mac=%s system-serial=%s name=%s",
                    valid ? "Found" : "Ignoring",
                    networkInterface.getName(),
                    networkInterface.isUp(),
                    networkInterface.isLoopback(),
                    networkInterface.isVirtual(),
                    networkInterface.isPointToPoint(),
                    NetworkAddressUtils.hardwareAddressToString(networkInterface.getHardwareAddress()),
                    systemSerial,
                    networkInterface.getDisplayName()
                );
            }
        } catch (Exception exc) {
            logger.logException(exc);
        }

        return Collections.unmodifiableList(validInterfaces);
    }

    /**
     * For interface seeds, returns freshly built serials of all valid interfaces rather than this
     * instance. For device-id seeds, this instance is the only serial.
     */
    public List<SystemSerial> getAllSystemSerials() {
        if (this.systemSeed.systemSeedType == SystemSeedType.GENERATED_FROM_NETWORK_INTERFACE) {
            return getAllNetworkInterfaceSystemSerials();
        }
        return Collections.singletonList(this);
    }

    /**
     * Primary means the first interface, in NetworkInterface enumeration order, that passes
     * isValidInterface. Returns null when none qualifies or enumeration fails.
     */
    private static NetworkInterface findPrimaryNetworkInterface() {
        try {
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (isValidInterface(networkInterface))
                    return networkInterface;
            }
        }
        catch (Exception exc) {
            logger.logExceptionIfDebugEnabled(exc);
        }

        return null;
    }

    /**
     * Accepts only a non-null interface that is not loopback, virtual or point-to-point, has a
     * 6-byte hardware address and at least one IPv4 address. A SocketException from these queries
     * is logged at debug level and counts as invalid.
     */
    private static boolean isValidInterface(NetworkInterface networkInterface) throws SocketException {
        try {
            return networkInterface != null
                && !networkInterface.isLoopback()
                && !networkInterface.isVirtual()
                && !networkInterface.isPointToPoint()
                && networkInterface.getHardwareAddress() != null
                && networkInterface.getHardwareAddress().length == 6
                && hasIPv4Address(networkInterface);
        }
        catch (SocketException exc) {
            logger.logExceptionIfDebugEnabled(exc);
        }

        return false;
    }

    /**
     * An interface with only IPv6 addresses fails this check.
     */
    private static boolean hasIPv4Address(NetworkInterface networkInterface) {
        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
            InetAddress address = interfaceAddress.getAddress();
            if (address instanceof Inet4Address)
                return true;
        }
        return false;
    }

    private SystemSeed calculateSystemSeed(NetworkInterface networkInterface) {
        if (networkInterface == null)
            return null;

        try {
            return new SystemSeed(networkInterface);
        }
        catch (Exception exc) {
            logger.logExceptionIfDebugEnabled(exc);
        }

        return null;
    }

    /**
     * The 32-byte SHA-256 digest is cut to 13 bytes and the header byte is added in front, so 14
     * bytes go to encodeWithChecksum. Equal seed type and seed data always give the same serial.
     */
    private String calculateSystemSerial() throws InitializationException {
        if (systemSeed != null && systemSeed.seedData != null) {
            byte[] hash = Arrays.copyOf(DigestUtils.sha256(systemSeed.seedData), 13);
            byte[] input = ArrayUtils.addAll(systemSeed.getSystemSeedType().getHeader(), hash);
            return Base58.encodeWithChecksum(input);
        }
        else
            throw new InitializationException("Could not generate system serial");
    }

    /**
     * Prints the seed bytes on the MAC address line for every seed type.
     */
    public String getDebugString() {
        StringBuilder builder = new StringBuilder();

        builder.append(String.format("Interface:     %s%n", systemSeed.interfaceName));
        builder.append(String.format("Name:          %s%n", systemSeed.interfaceDisplayName));
        builder.append(String.format("MAC address:   %s%n", NetworkAddressUtils.hardwareAddressToString(systemSeed.seedData)));
        builder.append(String.format("System serial: %s%n", getSystemSerial()));

        return builder.toString();
    }
}
