/*
 * Builds a sorted snapshot of the host's network interfaces as NetworkProperty entries, either by
 * scanning the interfaces at construction or by taking a list supplied by the caller. The scanning
 * constructor calls parseNetworkProperties, which converts each interface through
 * EnvironmentProperties, keeps only non-null results and orders them by interface name. Callers
 * read the result through getNetworkProperties, which hands out a read-only view.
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
     * Both checked networking exceptions are wrapped in InitializationException, so a failed scan
     * never yields an instance.
     */
    public NetworkStatus() throws InitializationException {
        super();
        try {
            this.networkProperties = parseNetworkProperties();
        } catch (SocketException exc) {
            throw new InitializationException(exc);
        } catch (UnknownHostException exc) {
            throw new InitializationException(exc);
        }
    }

    public NetworkStatus(List<NetworkProperty> networkProperties) {
        super();
        // The list is stored as given, neither copied nor sorted, so later changes by the caller
        // show through getNetworkProperties.
        this.networkProperties = networkProperties;
    }

    private List<NetworkProperty> parseNetworkProperties() throws SocketException, UnknownHostException {
        List<NetworkProperty> properties = new ArrayList<NetworkProperty>();
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();
            NetworkProperty networkProperty = EnvironmentProperties.parseNetworkProperty(networkInterface, true, false, false);
            if (networkProperty != null) {
                properties.add(networkProperty);
            }
        }
        Collections.sort(properties, new Comparator<NetworkProperty>() {

            @Override
            public int compare(NetworkProperty o1, NetworkProperty o2) {
                return o1.getInterfaceName().compareTo(o2.getInterfaceName());
            }
        });
        return properties;
    }

    public List<NetworkProperty> getNetworkProperties() {
        return Collections.unmodifiableList(networkProperties);
    }
}
