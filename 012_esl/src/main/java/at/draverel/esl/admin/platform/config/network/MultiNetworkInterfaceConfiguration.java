/*
 * Network settings for a device with several interfaces and an optional bridge. The default
 * constructor finds the system's interfaces, leaves out the bridge, sorts them by name and gives
 * each a DHCP setting. The copy constructors share the source's bridge object and interface list
 * instead of rebuilding them. toProperties writes out the host name and name servers only.
 */
package at.draverel.esl.admin.platform.config.network;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.NetworkUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class MultiNetworkInterfaceConfiguration extends AbstractNetworkConfiguration {

    static ESLLogger logger = ESLLogger.getLogger(MultiNetworkInterfaceConfiguration.class);

    private static final String DEFAULT_HOSTNAME = "esl-ap.example";
    private static final String DEFAULT_BRIDGE_INTERFACE_NAME = "br0";
    /**
     * Orders entries by a case-sensitive comparison of interface names, so "eth10" sorts before
     * "eth2"; an entry with a null name throws a NullPointerException.
     */
    public static final Comparator<? super NetworkInterfaceConfigurationEntry> COMPARATOR = new Comparator<NetworkInterfaceConfigurationEntry>() {
        @Override
        public int compare(NetworkInterfaceConfigurationEntry o1, NetworkInterfaceConfigurationEntry o2) {
            return o1.getInterfaceName().compareTo(o2.getInterfaceName());
        }
    };

    private final List<NetworkInterfaceConfigurationEntry> interfaces;
    private final BridgeNetworkConfiguration bridgeConfiguration;

    public MultiNetworkInterfaceConfiguration(String hostName, List<NetworkInterfaceConfigurationEntry> interfaces, String gateway, String nameServer1, String nameServer2, BridgeNetworkConfiguration bridgeConfiguration) {
        super(hostName, nameServer1, nameServer2, gateway);
        // The caller's list is stored as given and not copied.
        this.interfaces = interfaces;
        this.bridgeConfiguration = bridgeConfiguration;
    }

    public MultiNetworkInterfaceConfiguration(String hostName) throws InitializationException {
        super(hostName);
        this.bridgeConfiguration = new BridgeNetworkConfiguration(true);
        // An IOException from listing the system interfaces is rethrown as an
        // InitializationException, so a missing interface list stops construction.
        try {
            this.interfaces = loadDefaultInterfaces();
        } catch (IOException exc) {
            throw new InitializationException(exc);
        }
    }

    public MultiNetworkInterfaceConfiguration(String hostName, MultiNetworkInterfaceConfiguration networkConfiguration) {
        super(hostName, networkConfiguration);
        this.bridgeConfiguration = networkConfiguration.getBridgeConfiguration();
        // This stores the unmodifiable view returned by getInterfaces, so the copy reads the same
        // underlying list as its source.
        this.interfaces = networkConfiguration.getInterfaces();
    }

    public MultiNetworkInterfaceConfiguration(String hostName, String gateway, String nameServer1, String nameServer2, MultiNetworkInterfaceConfiguration networkConfiguration) {
        super(hostName, nameServer1, nameServer2, gateway);
        this.bridgeConfiguration = networkConfiguration.getBridgeConfiguration();
        this.interfaces = networkConfiguration.getInterfaces();
    }

    public MultiNetworkInterfaceConfiguration() throws InitializationException {
        this(DEFAULT_HOSTNAME);
    }

    public boolean isBridgeSupported(){
        // A bridge is offered only when more than one interface exists; a single interface or none
        // returns false.
        return interfaces.size() > 1;
    }

    public List<NetworkInterfaceConfigurationEntry> getInterfaces() {
        // Callers get a read-only view, and changes to the list passed to the constructor still
        // show through it.
        return Collections.unmodifiableList(interfaces);
    }

    public Properties toProperties() {
        final Properties properties = new Properties();
        // Properties rejects null values, so the host name must not be null here; missing name
        // servers are written as empty strings, and the gateway is not written at all.
        properties.setProperty("hostname", getHostName());
        properties.setProperty("nameserver1", getNameServer1() != null ? getNameServer1() : "");
        properties.setProperty("nameserver2", getNameServer2() != null ? getNameServer2() : "");
        return properties;
    }

    public BridgeNetworkConfiguration getBridgeConfiguration() {
        return bridgeConfiguration;
    }

    // all system interfaces except the bridge, sorted by name
    private static List<NetworkInterfaceConfigurationEntry> loadDefaultInterfaces() throws IOException {
        final List<NetworkInterfaceConfigurationEntry> entries = new ArrayList<>();
        final Collection<String> interfaceNames = NetworkUtils.listInterfaceNames(true);
        for (String interfaceName : interfaceNames) {
            if (!interfaceName.equals(DEFAULT_BRIDGE_INTERFACE_NAME)) {
                // Each entry defaults to DHCP through the entry's one-argument constructor.
                entries.add(new NetworkInterfaceConfigurationEntry(interfaceName));
            }
        }
        Collections.sort(entries, COMPARATOR);
        return entries;
    }
}
