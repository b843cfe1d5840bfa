/*
 * Network settings for a device with a single interface. The host name, DNS and gateway come from
 * the base class, and the address, netmask and DHCP flag come from an interface setting.
 * Constructors that take no address build a DHCP interface setting. toProperties writes every
 * value, with empty strings for missing ones.
 */
package at.draverel.esl.admin.platform.config.network;

import at.draverel.toolkit.log.ESLLogger;

import java.util.Properties;

public class NetworkConfiguration extends AbstractNetworkConfiguration {

    static ESLLogger logger = ESLLogger.getLogger(NetworkConfiguration.class);

    private static final String DEFAULT_HOSTNAME = "esl-ap.example";

    private final NetworkInterfaceConfiguration interfaceConfiguration;

    public NetworkConfiguration(String hostName, String address, String netmask, String gateway, String nameServer1, String nameServer2) {
        super(hostName, nameServer1, nameServer2, gateway);
        // Giving an address and netmask always makes the interface static, even if either of them
        // is null.
        this.interfaceConfiguration = new NetworkInterfaceConfiguration(address, netmask);
    }

    public NetworkConfiguration(String hostName) {
        super(hostName);
        this.interfaceConfiguration = new NetworkInterfaceConfiguration();
    }

    public NetworkConfiguration(String hostName, String gateway, String nameServer1, String nameServer2) {
        super(hostName, nameServer1, nameServer2, gateway);
        this.interfaceConfiguration = new NetworkInterfaceConfiguration();
    }

    public NetworkConfiguration(String hostName, NetworkConfiguration networkConfiguration) {
        super(hostName, networkConfiguration);
        // The copy shares the source's interface setting object; only the host name is new.
        this.interfaceConfiguration = networkConfiguration.interfaceConfiguration;
    }

    public NetworkConfiguration() {
        this(DEFAULT_HOSTNAME);
    }

    public boolean isDhcp() {
        return interfaceConfiguration.isDhcp();
    }

    public String getAddress() {
        return interfaceConfiguration.getAddress();
    }

    public String getNetmask() {
        return interfaceConfiguration.getNetmask();
    }

    public Properties toProperties() {
        final Properties properties = new Properties();
        properties.setProperty("hostname", getHostName());
        // Values that are null are written as "", since Properties cannot hold null; the host name
        // has no such fallback and must be set.
        properties.setProperty("dhcp", Boolean.toString(interfaceConfiguration.isDhcp()));
        properties.setProperty("address", interfaceConfiguration.getAddress() != null ? interfaceConfiguration.getAddress() : "");
        properties.setProperty("netmask", interfaceConfiguration.getNetmask() != null ? interfaceConfiguration.getNetmask() : "");
        properties.setProperty("gateway", getGateway() != null ? getGateway() : "");
        properties.setProperty("nameserver1", getNameServer1() != null ? getNameServer1() : "");
        properties.setProperty("nameserver2", getNameServer2() != null ? getNameServer2() : "");
        return properties;
    }
}
