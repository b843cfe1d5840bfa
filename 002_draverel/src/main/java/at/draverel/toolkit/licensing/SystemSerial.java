/*
 * Derives a short Base58 license serial from a machine identity: either the hardware address of a
 * network interface, or a device id combined with a system type. A SystemSeed holds the source
 * bytes and records how they were obtained. Each SystemSerial constructor sets the seed field
 * first, and calculateSystemSerial then hashes it, so that order must hold. An interface counts
 * only when isValidInterface accepts it, which requires a six-byte hardware address and an IPv4
 * address and excludes loopback, virtual and point-to-point interfaces. Static helpers enumerate
 * every valid interface for diagnostic reports and for listing all candidate serials.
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
     * The header byte of each kind is put in front of the hashed seed, so an interface seed and a
     * device-id seed with the same bytes still give different serials.
     */
    private static enum SystemSeedType {

        GENERATED_FROM_NETWORK_INTERFACE(new byte[]{(byte) 0xF3 }),
        GENERATED_FROM_DEVICE_ID(new byte[]{(byte) 0xF4 });

        private final byte[] header;

        private SystemSeedType(byte[] header) {
            this.header = header;
        }

        public byte[] getHeader() {
            return header;
        }

    }

    public static enum SystemType {

        CORE_APPLIANCE("Core-Appliance", new byte[]{1}),
        CORE_APPLIANCE_MINI("Core-Appliance-Mini", new byte[]{2});

        private final String name;
        private final byte[] data;

        private SystemType(String name, byte[] data) {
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
     * Holds the bytes that get hashed, plus a name and a display label that appear only in debug
     * output and toString.
     */
    public static class SystemSeed {

        private final SystemSeedType systemSeedType;
        private final String interfaceName;
        private final String interfaceDisplayName;
        private final byte[] seedData;

        /**
         * Seed bytes are the device id as four big-endian bytes followed by the type's data bytes;
         * for example, id 7 starts with 00 00 00 07, and the label reads "Core-Appliance: 7".
         */
        public SystemSeed(SystemType type, int deviceId) {
            this.systemSeedType = SystemSeedType.GENERATED_FROM_DEVICE_ID;
            this.interfaceName = String.valueOf(deviceId);
            this.interfaceDisplayName = String.format("%s: %d", type.getName(), deviceId);
            this.seedData = ByteBuffer.allocate(4 + type.getData().length).putInt(deviceId).put(type.getData()).array();
        }

        /**
         * The array is stored as given, with no length check; a null array makes
         * calculateSystemSerial throw InitializationException.
         */
        public SystemSeed(byte[] hardwareAddress) {
            this.systemSeedType = SystemSeedType.GENERATED_FROM_NETWORK_INTERFACE;
            this.interfaceName = "unknown";
            this.interfaceDisplayName = "Unknown interface";
            this.seedData = hardwareAddress;
        }

        /**
         * getHardwareAddress can return null or throw SocketException; the null case surfaces
         * later as an InitializationException from calculateSystemSerial.
         */
        public SystemSeed(NetworkInterface networkInterface) throws SocketException {
            systemSeedType = SystemSeedType.GENERATED_FROM_NETWORK_INTERFACE;
            interfaceName = networkInterface.getName();
            interfaceDisplayName = networkInterface.getDisplayName();
            seedData = networkInterface.getHardwareAddress();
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
            return String.format("%s (%s) %s", interfaceName, interfaceDisplayName, NetworkAddressUtils.hardwareAddressToString(seedData));
        }
    }

    /**
     * Prints the report from debugAllInterfaces; it fails with InitializationException when no
     * valid interface exists.
     */
    public static void main(String[] args) throws InitializationException {
        System.out.println(debugAllInterfaces());
    }

    /**
     * Builds a report with the default serial first and then one block per valid interface; the
     * default constructor throws when no valid interface exists, so in that case no report is
     * produced.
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
     * Interfaces whose serial cannot be built are logged and skipped, so the result may be shorter
     * than getValidNetworkInterfaces, or empty.
     */
    public static List<SystemSerial> getAllNetworkInterfaceSystemSerials() {
        List<NetworkInterface> networkInterfaces = getValidNetworkInterfaces();
        List<SystemSerial> systemSerials = new ArrayList<>(networkInterfaces.size());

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

    private final SystemSeed systemSeed;
    private final String systemSerial;

    public SystemSerial() throws InitializationException {
        this((String) null);
    }

    /**
     * A null or empty name picks the first valid interface; otherwise the name or address is
     * looked up, falling back to the first valid interface. If no interface is found, the seed
     * stays null and construction fails with InitializationException.
     */
    public SystemSerial(String preferredInterface) throws InitializationException {
        this(Strings.isNullOrEmpty(preferredInterface) ? findPrimaryNetworkInterface() : findByNameOrIPv4Address(preferredInterface));
    }

    /**
     * calculateSystemSeed must run before calculateSystemSerial, because the latter reads the
     * systemSeed field.
     */
    private SystemSerial(NetworkInterface networkInterface) throws InitializationException {
        this.systemSeed = calculateSystemSeed(networkInterface);
        this.systemSerial = calculateSystemSerial();
    }

    public SystemSerial(byte[] hardwareAddress) throws InitializationException {
        this.systemSeed = new SystemSeed(hardwareAddress);
        this.systemSerial = calculateSystemSerial();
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
     * Compares only the last character with Base58.calculateCheckSum of the rest; for "abcX", the
     * check covers "abc" and expects 'X'. A string shorter than two characters cannot hold both
     * parts and fails the check.
     */
    public static boolean verifyChecksum(String systemSerial) {
        if (systemSerial.length() < 2) {
            return false;
        }

        String encoded = systemSerial.substring(0, systemSerial.length() - 1);
        char checksum = systemSerial.charAt(systemSerial.length() - 1);

        return Base58.calculateCheckSum(encoded) == checksum;
    }

    /**
     * Tries the argument first as an interface name, then as a host name or address resolved by
     * InetAddress.getByName, which can trigger a DNS lookup for names. Any exception from either
     * attempt is logged only at debug level, and every failed lookup ends in
     * findPrimaryNetworkInterface.
     */
    private static NetworkInterface findByNameOrIPv4Address(String preferredInterface) throws InitializationException {
        // first: try getByName
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(preferredInterface);
            if (isValidInterface(networkInterface)) {
                return networkInterface;
            }

            // second: try with getByInetAddress
            InetAddress addr = InetAddress.getByName(preferredInterface);
            networkInterface = NetworkInterface.getByInetAddress(addr);
            if (isValidInterface(networkInterface)) {
                return networkInterface;
            }
        } catch (Exception exc) {
            logger.logExceptionIfDebugEnabled(exc);
        }

        logger.info("Interface %s not found - fallback to primary interface", preferredInterface);

        return findPrimaryNetworkInterface();
    }

    /**
     * Collects valid interfaces in enumeration order and logs one line per interface with its
     * flags and, for valid ones, the serial its hardware address gives. Any exception stops the
     * enumeration and is logged, and the interfaces found so far are returned.
     */
    public static List<NetworkInterface> getValidNetworkInterfaces() {
        List<NetworkInterface> validInterfaces = new ArrayList<>();

        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();

                boolean valid = isValidInterface(networkInterface);

                String systemSerial = null;
                if (valid) {
                    // This serial is used only in the log line; both the byte-array and the
                    // interface seed hash the same hardware address under the same header, so it
                    // matches the serial built from the interface.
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
                        networkInterface.getDisplayName());
            }

        } catch (Exception exc) {
            logger.logException(exc);
        }

        return Collections.unmodifiableList(validInterfaces);
    }

    /**
     * Seeds from an interface or a raw hardware address return the serials of all currently valid
     * interfaces, which need not include this one; a device-id seed returns only this instance.
     */
    public List<SystemSerial> getAllSystemSerials() {
        if (systemSeed.systemSeedType == SystemSeedType.GENERATED_FROM_NETWORK_INTERFACE) {
            return getAllNetworkInterfaceSystemSerials();
        } else {
            return Collections.singletonList(this);
        }
    }

    /**
     * Returns the first interface, in enumeration order, that passes isValidInterface, or null
     * when none passes or the enumeration fails.
     */
    private static NetworkInterface findPrimaryNetworkInterface() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();

                if (isValidInterface(networkInterface)) {
                    return networkInterface;
                }
            }

        } catch (Exception exc) {
            logger.logExceptionIfDebugEnabled(exc);
        }

        return null;
    }

    /**
     * The six-byte check matches an Ethernet MAC length, so every accepted interface contributes a
     * seed of the same length.
     */
    private static boolean isValidInterface(NetworkInterface networkInterface) throws SocketException {
        return networkInterface != null
                && !networkInterface.isLoopback()
                && !networkInterface.isVirtual()
                && !networkInterface.isPointToPoint()
                && networkInterface.getHardwareAddress() != null
                && networkInterface.getHardwareAddress().length == 6
                && hasIPv4Address(networkInterface); // ignore interfaces without an IPv4 address
    }

    private static boolean hasIPv4Address(NetworkInterface networkInterface) {
        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
            InetAddress address = interfaceAddress.getAddress();
            if (address instanceof Inet4Address) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null instead of throwing, so that calculateSystemSerial reports every failure as a
     * single InitializationException.
     */
    private SystemSeed calculateSystemSeed(NetworkInterface networkInterface) {
        if (networkInterface == null) {
            return null;
        }

        try {
            return new SystemSeed(networkInterface);
        } catch (Exception exc) {
            logger.logExceptionIfDebugEnabled(exc);
            return null;
        }
    }

    /**
     * Takes the SHA-256 of the seed bytes, keeps the first 13 bytes and puts the one-byte header
     * in front, so 14 bytes are Base58-encoded with a trailing checksum character that
     * verifyChecksum can test.
     */
    private String calculateSystemSerial() throws InitializationException {
        if (systemSeed == null || systemSeed.seedData == null) {
            throw new InitializationException("Could not generate system serial");
        }

        byte[] hash = Arrays.copyOf(DigestUtils.sha256(systemSeed.seedData), 13);
        byte[] input = ArrayUtils.addAll(systemSeed.getSystemSeedType().getHeader(), hash);

        return Base58.encodeWithChecksum(input);
    }

    /**
     * Lists the seed name, the display label, the seed bytes formatted by hardwareAddressToString
     * and the serial, one per line.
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
