/*
 * Keeps the server addresses offered for import in a user-level java.util.prefs node, mirrored in
 * an in-memory set. Each address is stored under its toString form, used as both key and value,
 * and is rebuilt with ServiceAddress.fromString when an instance is created. Set semantics drop
 * duplicate addresses.
 */
package at.draverel.esl.tools.licensing;

import at.draverel.esl.core.ServiceAddress;
import at.draverel.toolkit.InitializationException;

import java.util.Collection;
import java.util.HashSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ShowLicenseContentPreferences {

    private static final String ROOT_NODE_NAME = "welrilix Show License Content";
    private static final String SERVICE_ADDRESSES_NODE_NAME = "ServiceAddresses";

    private Preferences rootNode;
    private Preferences recentServiceAddressesNode;
    private Collection<ServiceAddress> serviceAddresses;

    public ShowLicenseContentPreferences() throws InitializationException {
        rootNode = Preferences.userRoot().node(ROOT_NODE_NAME);
        recentServiceAddressesNode = rootNode.node(SERVICE_ADDRESSES_NODE_NAME);
        serviceAddresses = new HashSet<ServiceAddress>();
        try {
            // An unreadable node or an unparseable stored key aborts construction with
            // InitializationException.
            String[] keys = recentServiceAddressesNode.keys();
            for (String key : keys) {
                serviceAddresses.add(ServiceAddress.fromString(key));
            }
        } catch (Exception e) {
            throw new InitializationException(e);
        }
    }

    public void addServiceAddress(ServiceAddress serviceAddress) {
        // The address is written to the node only when it is new to the set.
        if (this.serviceAddresses.add(serviceAddress)) {
            recentServiceAddressesNode.put(serviceAddress.toString(), serviceAddress.toString());
        }
    }

    public void setServiceAddresses(Collection<ServiceAddress> newServiceAddresses) throws BackingStoreException {
        // The argument is copied before the set is cleared, so that passing the collection
        // returned by getServiceAddresses, which is this same set, does not empty it.
        Collection<ServiceAddress> copy = new HashSet<ServiceAddress>(newServiceAddresses);
        serviceAddresses.clear();
        serviceAddresses.addAll(copy);
        // Clearing the node first forgets removed addresses. A BackingStoreException here leaves
        // the in-memory set already replaced.
        recentServiceAddressesNode.clear();
        for(ServiceAddress serviceAddress : serviceAddresses) {
            recentServiceAddressesNode.put(serviceAddress.toString(), serviceAddress.toString());
        }
    }

    public Collection<ServiceAddress> getServiceAddresses() {
        // Returns the live set itself; changes made through it are not written to the node.
        return serviceAddresses;
    }

}
