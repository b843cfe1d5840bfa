/*
 * Holds the network settings for a device with several physical interfaces: host name, gateway and
 * name servers go to the superclass, while this class keeps the per-interface entries and a bridge
 * configuration. The host-name-only constructor fills the interface list from the live system
 * through NetworkInterfaceConfigurationEntry.loadDefaultInterfaces, and the no-argument
 * constructor does the same with a fixed default host name. The two copy constructors take the
 * source's bridge configuration and the unmodifiable view from its getInterfaces, so the copy
 * shares the source's underlying list rather than holding its own. toProperties exports only the
 * host name and the two name servers.
 */
package at.draverel.esl.admin.platform.config.network;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class MultiNetworkInterfaceConfiguration extends AbstractNetworkConfiguration {

    static ESLLogger logger = ESLLogger.getLogger(MultiNetworkInterfaceConfiguration.class);
    private static final String DEFAULT_HOSTNAME = "welrilix-ap";

    private final List<NetworkInterfaceConfigurationEntry> interfaces;
    private final BridgeNetworkConfiguration bridgeConfiguration;

    public MultiNetworkInterfaceConfiguration(String hostName, List<NetworkInterfaceConfigurationEntry> interfaces, String gateway, String nameServer1, String nameServer2, BridgeNetworkConfiguration bridgeConfiguration) {
        super(hostName, nameServer1, nameServer2, gateway);
        this.interfaces = interfaces;
        this.bridgeConfiguration = bridgeConfiguration;
    }

    /**
     * An IOException while listing the system's interfaces is rethrown as InitializationException,
     * so callers handle one checked exception type.
     */
    public MultiNetworkInterfaceConfiguration(String hostName) throws InitializationException {
        super(hostName);
        bridgeConfiguration = new BridgeNetworkConfiguration(true);
        try {
            interfaces = NetworkInterfaceConfigurationEntry.loadDefaultInterfaces();
        } catch (IOException exc) {
            throw new InitializationException(exc);
        }

    }

    /**
     * Overrides only the host name; everything else comes from the given configuration through the
     * superclass constructor.
     */
    public MultiNetworkInterfaceConfiguration(String hostName, MultiNetworkInterfaceConfiguration networkConfiguration) {
        super(hostName, networkConfiguration);
        this.bridgeConfiguration = networkConfiguration.getBridgeConfiguration();
        this.interfaces = networkConfiguration.getInterfaces();
    }

    /**
     * Overrides host name, gateway and name servers, but keeps the source's bridge configuration
     * and interface list.
     */
    public MultiNetworkInterfaceConfiguration(String hostName, String gateway, String nameServer1, String nameServer2, MultiNetworkInterfaceConfiguration networkConfiguration) {
        super(hostName, nameServer1, nameServer2, gateway);
        this.bridgeConfiguration = networkConfiguration.getBridgeConfiguration();
        this.interfaces = networkConfiguration.getInterfaces();
    }

    public MultiNetworkInterfaceConfiguration() throws InitializationException {
        this(DEFAULT_HOSTNAME);
    }

    public boolean isBridgeSupported() {
        return interfaces.size() > 1; // only if more than 1 physical interfaces are installed, bridging is supported
    }

    public List<NetworkInterfaceConfigurationEntry> getInterfaces() {
        return Collections.unmodifiableList(interfaces);
    }

    /**
     * The gateway, bridge and interface entries are not written. A null name server becomes an
     * empty string because Properties rejects null values. The host name gets no such guard, so it
     * must be non-null here.
     */
    public Properties toProperties() {
        Properties properties = new Properties();
        properties.setProperty("hostname", getHostName());
        properties.setProperty("nameserver1", getNameServer1() != null ? getNameServer1() : "");
        properties.setProperty("nameserver2", getNameServer2() != null ? getNameServer2() : "");
        return properties;
    }

    public BridgeNetworkConfiguration getBridgeConfiguration() {
        return bridgeConfiguration;
    }
}
