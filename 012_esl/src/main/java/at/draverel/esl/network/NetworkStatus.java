/*
 * Takes a snapshot of the host's network interfaces when it is built. Each interface is turned
 * into a NetworkProperty by EnvironmentProperties, interfaces that yield null are dropped, and the
 * rest are sorted by interface name. The second constructor wraps an existing list. The getter
 * hands out only a read-only view.
 */
package at.draverel.esl.network;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.admin.platform.NetworkProperty;
import at.draverel.toolkit.InitializationException;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

public class NetworkStatus {
    private List<NetworkProperty> networkProperties;

    /**
     * Both checked lookup failures are wrapped, so callers deal with a single
     * InitializationException.
     */
    public NetworkStatus() throws InitializationException {
        try {
            this.networkProperties = parseNetworkProperties();
        }
        catch (SocketException exc) {
            throw new InitializationException(exc);
        }
        catch (UnknownHostException exc) {
            throw new InitializationException(exc);
        }
    }

    /**
     * Keeps the given list reference as it is; no sorting or filtering is applied.
     */
    public NetworkStatus(List<NetworkProperty> networkProperties) {
        this.networkProperties = networkProperties;
    }

    private List<NetworkProperty> parseNetworkProperties() throws SocketException, UnknownHostException {
        List<NetworkProperty> properties = new ArrayList<>();

        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();
            // A null result leaves the interface out of the snapshot.
            NetworkProperty networkProperty = EnvironmentProperties.parseNetworkProperty(networkInterface, true);
            if (networkProperty != null) {
                properties.add(networkProperty);
            }
        }
        // Sorts by String.compareTo, which is case-sensitive, e.g. "eth0" comes before "lo", which
        // comes before "wlan0".
        Collections.sort(properties, new Comparator<NetworkProperty>() {
            @Override
            public int compare(NetworkProperty o1, NetworkProperty o2) {
                return o1.getInterfaceName().compareTo(o2.getInterfaceName());
            }
        });

        return properties;
    }

    public List<NetworkProperty> getNetworkProperties() {
        // The view cannot be modified by callers, but it reflects any change to the underlying
        // list.
        return Collections.unmodifiableList(networkProperties);
    }
}
