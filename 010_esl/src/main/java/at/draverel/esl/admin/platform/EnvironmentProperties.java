package at.draverel.esl.admin.platform;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.NetworkAddressUtils;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.MDC;

/**
 * Retrieves environmental platform information.
 */
public class EnvironmentProperties {

  static ESLLogger logger = ESLLogger.getLogger(EnvironmentProperties.class);

  private final long deviceUUID;
  private final String hardwareAddress;
  private final String address;
  private final String subnetMask;
  private final String broadcast;
  private final String interfaceName;
  private final String adapterName;
  private final String operatingSystem;
  private final String hostName;
  private final String garbageCollector;

  /**
   * Loads the environment properties.
   *
   * @param parseHostname If set to true, parses for the hostname (takes some time).
   * @throws InitializationException Thrown if loading the environment properties failed.
   */
  public EnvironmentProperties(boolean parseHostname, boolean ignoreLoopback, boolean ignorePointToPoint, boolean ignoreVirtual) throws InitializationException {
    // Every failure, including finding no usable interface, is rethrown as
    // InitializationException. All fields are final, so each must be assigned on the success path.
    try {
      // Get environmental network properties from a network interface supporting IPv4
      NetworkEnvironment env = parseNetworkEnvironment(parseHostname, ignoreLoopback, ignorePointToPoint, ignoreVirtual);

      deviceUUID = env.deviceUUID;
      hardwareAddress = env.networkProperty.getHardwareAddresString();
      address = env.networkProperty.getAddress();
      subnetMask = env.networkProperty.getSubnetMask();
      broadcast = env.networkProperty.getBroadcast();
      adapterName=env.networkProperty.getAdapterName();
      interfaceName=env.networkProperty.getInterfaceName();

      //Set the operating system
      operatingSystem = parseOperatingSystem();
      hostName = env.hostname;

      garbageCollector = parseGC();
      // log4j MDC values are per thread, so only logging from the thread that builds this object
      // gets the address.
      addMDCLoggingInformation();

    } catch (Exception e) {
      throw new InitializationException(e);
    }
  }

  public EnvironmentProperties(boolean parseHostname) throws InitializationException {
    // By default, loopback, point-to-point and virtual interfaces are skipped.
    this(parseHostname, true, true, true);
  }

  private String parseGC() {
    List<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans();
    if (beans != null) {
      Collection<String> gcList = Collections2.transform(Collections2.filter(beans, new Predicate<GarbageCollectorMXBean>() {
        @Override
        public boolean apply(GarbageCollectorMXBean b) {
          // Only collectors reported as valid are listed, joined as in "Copy, MarkSweepCompact";
          // with none, the result is an empty string.
          return b.isValid();
        }
      }), new Function<GarbageCollectorMXBean, String>() {
        @Override
        public String apply(GarbageCollectorMXBean garbageCollectorMXBean) {
          return garbageCollectorMXBean.getName();
        }
      });
      return Joiner.on(", ").join(gcList);
    } else {
      return "";
    }
  }

  /**
   * Parse for network interface in the system. If an interface is found supporting
   * IPv4, its environment will be returned, preferring non link-local addresses.
   *
   * @return The network environment of the network interface
   */
  private NetworkEnvironment parseNetworkEnvironment(boolean parseHostname, boolean ignoreLoopback, boolean ignorePointToPoint, boolean ignoreVirtual) throws UnknownHostException, SocketException {
    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

    NetworkEnvironment linkLocal = null;
    while (interfaces.hasMoreElements()) {
      NetworkInterface ifc = interfaces.nextElement();
      final NetworkProperty netProp = parseNetworkProperty(ifc, ignoreLoopback, ignorePointToPoint, ignoreVirtual);
      if ( netProp!=null ){
        NetworkEnvironment env =  new NetworkEnvironment();
        env.networkProperty = netProp;
        env.deviceUUID = generateUUID(env.networkProperty.getHardwareAddress());
        // The canonical name of the interface address is computed eagerly but used only when the
        // local host cannot be resolved.
        env.hostname = (parseHostname) ? parseHostname(env.networkProperty.getInetAddress().getCanonicalHostName()) : "localhost";

        // The first interface with a non-link-local IPv4 address wins immediately. Otherwise the
        // first link-local candidate is kept as a fallback.
        if ( !env.networkProperty.getInetAddress().isLinkLocalAddress() ){
          return env;
        }

        if ( linkLocal==null ){
          linkLocal = env;
        }
      }
    }
    if (linkLocal != null) {
      return linkLocal;
    }
    throw new RuntimeException("Could not load network information");
  }

  /**
   * The platform on which the AccessPoint is running.
   * Possible values: "WINDOWS", "LINUX", "MAC", "OTHER"
   *
   * @return The operating system.
   */
  private String parseOperatingSystem() {
    // The first match wins, checked in this order.
    String platform = System.getProperty("os.name").toLowerCase();

    if (platform.indexOf("windows") > -1) {
      return "WINDOWS";
    }

    if (platform.indexOf("linux") > -1) {
      return "LINUX";
    }

    if (platform.indexOf("mac") > -1) {
      return "MAC";
    }

    return "OTHER";
  }

  /**
   * Retrieves the hostname of the platform.
   * Can be the DNS name, if resolvable in the network.
   *
   * @param fallbackHostname The hostname to return if the local host cannot be resolved
   * @return The canonical hostname or the given if not available.
   */
  private String parseHostname(String fallbackHostname) {
    try {
      InetAddress address = InetAddress.getLocalHost();
      return address.getCanonicalHostName();
    } catch (UnknownHostException e) {
      return fallbackHostname;
    }
  }

  /**
   * Generates a unique ID that is always the same on the same hardware.
   * The ID is built using the hardware address.
   *
   * @param hardwareAddress The hardware address to use for the UUID
   * @return The hardware address converted to a long value.
   */
  private long generateUUID(byte[] hardwareAddress) {
    long uuid = 0;

    if (hardwareAddress != null) {
      for (byte b : hardwareAddress) {
        // Bytes are shifted in big-endian order. For example, {0x01, 0x02} gives 0x0102 = 258.
        // Masking with 0xFF stops negative bytes from sign-extending over the higher bits. A null
        // address gives 0, and bytes beyond the eighth push the earliest ones out.
        uuid = uuid << 8 | (b & 0xFF);
      }
    }

    return uuid;
  }

  /**
   * The hardware address.
   *
   * @return The hardware address.
   */
  public String getMacAddress() {
    return hardwareAddress;
  }

  /**
   * The platform currently used IP address.
   * The platform might have more than one address.
   *
   * @return The platform IP address.
   */
  public String getIPAddress() {
    return address;
  }

  /**
   * Returns the subnet mask.
   *
   * @return The subnet mask.
   */
  public String getSubnetMask() {
    return subnetMask;
  }

  /**
   * Returns the broadcast address calculated
   * from the currently used IP address and
   * subnet mask.
   *
   * @return The broadcast address.
   */
  public String getBroadcast() {
    return broadcast;
  }

  /**
   * The platform on which the AccessPoint is running.
   * Possible values: "WINDOWS", "LINUX", "MAC", "OTHER"
   *
   * @return The operating system.
   */
  public String getOperatingSystem() {
    return operatingSystem;
  }

  /**
   * The uuid to use for the device.
   *
   * @return The uuid.
   */
  public String getUUID() {
    return Long.toString(deviceUUID);
  }

  public String getInterfaceName() {
    return interfaceName;
  }

  public String getAdapterName() {
    return adapterName;
  }

  public String getHostName() {
    return hostName;
  }

  public String getGarbageCollector() {
    return garbageCollector;
  }

  public static void main(String[] args) throws Exception {
    EnvironmentProperties envProp = new EnvironmentProperties(true);
    System.out.println(envProp.getOperatingSystem());
    System.out.println(envProp.getAdapterName());
    System.out.println(envProp.getUUID());
    System.out.println(envProp.getMacAddress());
    System.out.println(envProp.getIPAddress());
    System.out.println(envProp.getSubnetMask());
    System.out.println(envProp.getBroadcast());
    System.out.println(envProp.getHostName());
    System.out.println(envProp.getGarbageCollector());
  }

  private void addMDCLoggingInformation(){
    MDC.put("ADDRESS", (address!=null) ? address: "localhost");
  }

  private static class NetworkEnvironment{
    NetworkProperty networkProperty;
    String hostname;
    long deviceUUID;

  }

  public static NetworkProperty parseNetworkProperty(NetworkInterface networkInterface,
                                                     boolean ignoreLoopback,
                                                     boolean ignorePointToPoint,
                                                     boolean ignoreVirtual) throws UnknownHostException {
    // Returns the first IPv4 address of the interface, or null when the interface is filtered out,
    // has no IPv4 address, or cannot be queried.
    try {
      if
              ( (ignoreLoopback && networkInterface.isLoopback())
              || (ignorePointToPoint && networkInterface.isPointToPoint()) || (ignoreVirtual && networkInterface.isVirtual()) ){
        return null;
      }

      for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
        final InetAddress address = interfaceAddress.getAddress();
        // This is computed for every address, IPv6 ones included, although only IPv4 ones are
        // returned.
        InetAddress subnetMask = NetworkAddressUtils.networkPrefixToSubnetMask(interfaceAddress.getNetworkPrefixLength());

        if (address instanceof Inet4Address) {
          return new NetworkProperty(getHardwareAddress(networkInterface),
                  (Inet4Address) address,
                  address.getHostAddress(),
                  subnetMask.getHostAddress(),
                  NetworkAddressUtils.calculateBroadcastAddress((Inet4Address) address, interfaceAddress.getNetworkPrefixLength()).getHostAddress(),
                  networkInterface.getName(),
                  networkInterface.getDisplayName());
        }
      }

      return null;
    } catch (SocketException e) {
      logger.warn("Failed to open network interface %s", String.format("%s (%s)", networkInterface.getDisplayName(), networkInterface.getName()) );
      logger.logExceptionIfDebugEnabled(e);
      return null;
    }
  }

  private static byte[] getHardwareAddress(NetworkInterface networkInterface){
    try {
      // It may return null, for example when the interface has no hardware address; generateUUID
      // then yields 0.
      return networkInterface.getHardwareAddress();
    } catch (SocketException e) {
      logger.warn("Failed to open network interface %s", String.format("%s (%s)", networkInterface.getDisplayName(), networkInterface.getName()) );
      logger.logExceptionIfDebugEnabled(e);
      return null;
    }
  }

}
