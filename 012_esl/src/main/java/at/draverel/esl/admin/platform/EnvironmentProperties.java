/*
 * Takes a one-time snapshot of the host at construction. The first non-loopback interface with
 * both a hardware address and an IPv4 address supplies the MAC, address, subnet mask, broadcast
 * and interface names, and its MAC bytes are packed into a numeric device ID. The hostname, the OS
 * family and the names of valid garbage collectors are added, and the address is put into the
 * log4j MDC. Any failure, including finding no usable interface, surfaces as
 * InitializationException; afterwards the final values are only read through getters.
 */
package at.draverel.esl.admin.platform;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.NetworkAddressUtils;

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

public class EnvironmentProperties {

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
	 * Carries the three results of the interface scan back to the constructor together.
	 */
	private static class NetworkEnvironment {
		NetworkProperty networkProperty;
		String hostname;
		long deviceUUID;
	}

	/**
	 * Passing false for parseHostname skips the host lookups and uses "localhost" as the hostname.
	 */
	public EnvironmentProperties(boolean parseHostname) throws InitializationException {
		try {
			NetworkEnvironment network = parseNetworkEnvironment(parseHostname);

			this.deviceUUID = network.deviceUUID;
			this.hardwareAddress = network.networkProperty.getHardwareAddresString();
			this.address = network.networkProperty.getAddress();
			this.subnetMask = network.networkProperty.getSubnetMask();
			this.broadcast = network.networkProperty.getBroadcast();
			this.adapterName = network.networkProperty.getAdapterName();
			this.interfaceName = network.networkProperty.getInterfaceName();
			this.operatingSystem = parseOperatingSystem();
			this.hostName = network.hostname;
			this.garbageCollector = parseGC();

			// This runs last, after address has been assigned.
			addMDCLoggingInformation();
		} catch (Exception exc) {
			throw new InitializationException(exc);
		}
	}

	private String parseGC() {
		List<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans();
		if (beans != null) {
			// Keeps only beans whose isValid() is true and joins their names; for example, valid
			// collectors named A and B give "A, B". The Guava views are lazy and are evaluated by
			// the join.
			Collection<String> gcList = Collections2.transform(Collections2.filter(beans, new Predicate<GarbageCollectorMXBean>() {
				@Override
				public boolean apply(GarbageCollectorMXBean bean) {
					return bean.isValid();
				}
			}), new Function<GarbageCollectorMXBean, String>() {
				@Override
				public String apply(GarbageCollectorMXBean bean) {
					return bean.getName();
				}
			});
			return Joiner.on(", ").join(gcList);
		} else {
			return "";
		}
	}

	private NetworkEnvironment parseNetworkEnvironment(boolean parseHostname) throws UnknownHostException, SocketException {
		// Interfaces are tried in enumeration order and the first match wins. Passing false
		// excludes interfaces without a hardware address, which also guarantees generateUUID a
		// non-null array.
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces.hasMoreElements()) {
			NetworkInterface networkInterface = interfaces.nextElement();

			NetworkProperty networkProperty = parseNetworkProperty(networkInterface, false);
			if (networkProperty != null) {
				NetworkEnvironment networkEnvironment = new NetworkEnvironment();

				networkEnvironment.networkProperty = networkProperty;
				networkEnvironment.deviceUUID = generateUUID(networkProperty.getHardwareAddress());
				// The fallback argument is evaluated before the call, so the interface address is
				// reverse-resolved even when the local-host lookup succeeds.
				networkEnvironment.hostname = parseHostname ? parseHostname(networkProperty.getInetAddress().getCanonicalHostName()) : "localhost";

				return networkEnvironment;
			}
		}

		// Thrown when no interface qualifies; the constructor wraps it in InitializationException.
		throw new RuntimeException("Could not load network information");
	}

	private String parseOperatingSystem() {
		// The checks run in this order on the lowercased name. For example, "Mac OS X" matches
		// neither of the first two and gives MAC; a name matching none gives OTHER.
		String osProperty = System.getProperty("os.name").toLowerCase();

		if (osProperty.indexOf("windows") > -1) {
			return "WINDOWS";
		} else if (osProperty.indexOf("linux") > -1) {
			return "LINUX";
		} else if (osProperty.indexOf("mac") > -1) {
			return "MAC";
		} else {
			return "OTHER";
		}
	}

	/**
	 * Prefers the local host's canonical name; only an UnknownHostException switches to the name
	 * resolved from the chosen interface address.
	 */
	private String parseHostname(String fallbackHostname) {
		try {
			InetAddress address = InetAddress.getLocalHost();
			return address.getCanonicalHostName();
		} catch (UnknownHostException ignore) {
			return fallbackHostname;
		}
	}

	/**
	 * Shifts each byte into the low end, most significant first: bytes 01 02 give 0x0102 = 258.
	 * The & 0xFF stops a negative byte such as 0xFF from sign-extending over the higher bits. A
	 * six-byte MAC fills the low 48 bits, and bytes beyond eight would shift the earliest ones
	 * out.
	 */
	private long generateUUID(byte[] hardwareAddress) {
		long deviceUUID = 0;
		for (byte addressByte : hardwareAddress) {
			deviceUUID = (deviceUUID << 8) | ((int) addressByte & 0xFF);
		}
		return deviceUUID;
	}

	public String getMacAddress() {
		return hardwareAddress;
	}

	public String getIPAddress() {
		return address;
	}

	public String getSubnetMask() {
		return subnetMask;
	}

	public String getBroadcast() {
		return broadcast;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	/**
	 * Returns the packed MAC value as decimal text.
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

	/**
	 * Prints the collected values one per line, with the hostname lookup enabled.
	 */
	public static void main(String[] args) throws Exception {
		EnvironmentProperties environmentProperties = new EnvironmentProperties(true);
		System.out.println(environmentProperties.getOperatingSystem());
		System.out.println(environmentProperties.getAdapterName());
		System.out.println(environmentProperties.getUUID());
		System.out.println(environmentProperties.getMacAddress());
		System.out.println(environmentProperties.getIPAddress());
		System.out.println(environmentProperties.getSubnetMask());
		System.out.println(environmentProperties.getBroadcast());
		System.out.println(environmentProperties.getHostName());
		System.out.println(environmentProperties.getGarbageCollector());
	}

	private void addMDCLoggingInformation() {
		// MDC values belong to the calling thread's logging context, so this key is set where the
		// constructor runs.
		MDC.put("ADDRESS", address != null ? address : "localhost");
	}

	/**
	 * Returns the {@link NetworkProperty} of the first {@link Inet4Address} of the given non-loopback
	 * {@link NetworkInterface}, or <code>null</code> if no such address is found. Interfaces without a
	 * hardware address are only considered if <code>virtualInterfaces</code> is set.
	 */
	public static NetworkProperty parseNetworkProperty(NetworkInterface networkInterface, boolean virtualInterfaces) throws SocketException, UnknownHostException {
		// Loopback interfaces are skipped entirely.
		if (!networkInterface.isLoopback()) {
			for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
				byte[] hardwareAddress = networkInterface.getHardwareAddress();
				if (interfaceAddress != null && (hardwareAddress != null || virtualInterfaces)) {
					InetAddress address = interfaceAddress.getAddress();
					InetAddress subnetMask = NetworkAddressUtils.networkPrefixToSubnetMask(interfaceAddress.getNetworkPrefixLength());
					// Non-IPv4 entries, such as IPv6 addresses, are passed over and the loop
					// continues; the first IPv4 entry is returned.
					if (address instanceof Inet4Address) {
						return new NetworkProperty(hardwareAddress,
								(Inet4Address) address,
								address.getHostAddress(),
								subnetMask.getHostAddress(),
								NetworkAddressUtils.calculateBroadcastAddress((Inet4Address) address, interfaceAddress.getNetworkPrefixLength()).getHostAddress(),
								networkInterface.getName(),
								networkInterface.getDisplayName());
					}
				}
			}
		}
		return null;
	}
}
