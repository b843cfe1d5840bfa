/*
 * Describes an access point's network setup: host name, gateway and two name servers held by the
 * base class, plus an address and netmask kept in a NetworkInterfaceConfiguration. Each
 * constructor does one of three things: takes an explicit address and netmask, takes none and uses
 * the interface configuration's no-argument form, or copies another configuration under a new host
 * name. toProperties flattens the result into string properties.
 */
package at.draverel.esl.admin.platform.config.network;

import at.draverel.toolkit.log.ESLLogger;

import java.util.Properties;

public class NetworkConfiguration extends AbstractNetworkConfiguration {
    static ESLLogger logger = ESLLogger.getLogger(NetworkConfiguration.class);

    /**
     * The default hostname of the ESL-Access Point.
     */
    public static final String DEFAULT_AP_HOSTNAME = "welrilix-ap";

    private final NetworkInterfaceConfiguration interfaceConfiguration;

    public NetworkConfiguration(String hostName, String address, String netmask, String gateway, String nameServer1, String nameServer2) {
        super(hostName, nameServer1, nameServer2, gateway);
        interfaceConfiguration = new NetworkInterfaceConfiguration(address, netmask);
    }

    public NetworkConfiguration(String hostName) {
        super(hostName);
        interfaceConfiguration = new NetworkInterfaceConfiguration();
    }

    public NetworkConfiguration(String hostName, String gateway, String nameServer1, String nameServer2) {
        super(hostName, nameServer1, nameServer2, gateway);
        interfaceConfiguration = new NetworkInterfaceConfiguration();
    }

    public NetworkConfiguration(String hostName, NetworkConfiguration networkConfiguration) {
        super(hostName, networkConfiguration);
        // The interface configuration object is shared with the source configuration, not copied.
        interfaceConfiguration = networkConfiguration.interfaceConfiguration;
    }

    public NetworkConfiguration() {
        // Falls back to DEFAULT_AP_HOSTNAME with the no-address interface setup.
        this(DEFAULT_AP_HOSTNAME);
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

    /**
     * Missing address, netmask, gateway and name server values become empty strings, because
     * Properties, being a Hashtable, rejects null values; the dhcp flag is written as "true" or
     * "false".
     */
    public Properties toProperties() {
        Properties properties = new Properties();
        properties.setProperty("hostname", getHostName());
        properties.setProperty("dhcp", Boolean.toString(interfaceConfiguration.isDhcp()));
        properties.setProperty("address", interfaceConfiguration.getAddress() != null ? interfaceConfiguration.getAddress() : "");
        properties.setProperty("netmask", interfaceConfiguration.getNetmask() != null ? interfaceConfiguration.getNetmask() : "");
        properties.setProperty("gateway", getGateway() != null ? getGateway() : "");
        properties.setProperty("nameserver1", getNameServer1() != null ? getNameServer1() : "");
        properties.setProperty("nameserver2", getNameServer2() != null ? getNameServer2() : "");
        return properties;
    }
}
