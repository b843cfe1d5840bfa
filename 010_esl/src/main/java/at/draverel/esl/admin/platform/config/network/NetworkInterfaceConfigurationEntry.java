/*
 * Pairs an interface name with its NetworkInterfaceConfiguration and builds the default list of
 * such entries from the running system. loadDefaultInterfaces takes the names from
 * NetworkUtils.listInterfaceNames, drops the bridge interface and sorts what remains by name with
 * COMPARATOR, so the resulting list order is stable.
 */
package at.draverel.esl.admin.platform.config.network;

import at.draverel.toolkit.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NetworkInterfaceConfigurationEntry {

    private static final String DEFAULT_BRIDGE_INTERFACE_NAME = "br0";

    /**
     * Plain String.compareTo ordering by character, not numeric, so "eth10" sorts before "eth2".
     */
    public static final Comparator<? super NetworkInterfaceConfigurationEntry> COMPARATOR = new Comparator<NetworkInterfaceConfigurationEntry>() {

        @Override
        public int compare(NetworkInterfaceConfigurationEntry o1, NetworkInterfaceConfigurationEntry o2) {
            return o1.getInterfaceName().compareTo(o2.getInterfaceName());
        }
    };

    private final String interfaceName;
    private final NetworkInterfaceConfiguration networkInterface;

    /**
     * Gives the interface a freshly constructed default NetworkInterfaceConfiguration.
     */
    public NetworkInterfaceConfigurationEntry(String interfaceName) {
        this(interfaceName, new NetworkInterfaceConfiguration());
    }

    public NetworkInterfaceConfigurationEntry(String interfaceName, NetworkInterfaceConfiguration networkInterface) {
        this.interfaceName = interfaceName;
        this.networkInterface = networkInterface;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public NetworkInterfaceConfiguration getNetworkInterface() {
        return networkInterface;
    }

    @Override
    public String toString() {
        return getInterfaceName();
    }

    public static List<NetworkInterfaceConfigurationEntry> loadDefaultInterfaces() throws IOException {
        List<NetworkInterfaceConfigurationEntry> entries = new ArrayList<NetworkInterfaceConfigurationEntry>();
        Collection<String> interfaceNames = NetworkUtils.listInterfaceNames(true);
        for (String interfaceName : interfaceNames) {
            // The bridge is not a physical interface, so leaving it out keeps a size check on this
            // list counting only real interfaces.
            if (interfaceName.equals(DEFAULT_BRIDGE_INTERFACE_NAME)) {
                continue;
            }
            entries.add(new NetworkInterfaceConfigurationEntry(interfaceName));
        }

        // Sorted in place before returning, so callers always get name order regardless of how
        // NetworkUtils lists the names.
        Collections.sort(entries, COMPARATOR);
        return entries;
    }
}
