/*
 * Base for network settings: a host name, two optional name servers and an optional gateway. All
 * four are fixed at construction, and empty strings are turned into null so that callers can test
 * for absence with a null check only.
 */
package at.draverel.esl.admin.platform.config.network;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractNetworkConfiguration {

    private final String hostName;
    private final String nameServer1;
    private final String nameServer2;
    private final String gateway;

    public AbstractNetworkConfiguration(String hostName, String nameServer1, String nameServer2, String gateway) {
        this.hostName = hostName;
        // empty values are stored as null
        this.nameServer1 = (nameServer1 != null && nameServer1.isEmpty()) ? null : nameServer1;
        this.nameServer2 = (nameServer2 != null && nameServer2.isEmpty()) ? null : nameServer2;
        this.gateway = (gateway != null && gateway.isEmpty()) ? null : gateway;
    }

    public AbstractNetworkConfiguration(String hostName) {
        this.hostName = hostName;
        this.nameServer1 = null;
        this.nameServer2 = null;
        this.gateway = null;
    }

    /**
     * This copies the DNS and gateway values from another configuration and changes only the host
     * name.
     */
    public AbstractNetworkConfiguration(String hostName, AbstractNetworkConfiguration networkConfiguration) {
        this.hostName = hostName;
        this.nameServer1 = networkConfiguration.nameServer1;
        this.nameServer2 = networkConfiguration.nameServer2;
        this.gateway = networkConfiguration.gateway;
    }

    public String getHostName() {
        return hostName;
    }

    public String getNameServer1() {
        return nameServer1;
    }

    public String getNameServer2() {
        return nameServer2;
    }

    public String getGateway() {
        return gateway;
    }

    /**
     * Returns zero to two entries, with nameServer1 first. For example, arguments "" and "b" are
     * stored as null and "b", so the result is ["b"].
     */
    public Collection<String> getNameServers() {
        final Collection<String> nameServers = new ArrayList<>(2);
        if (nameServer1 != null && !nameServer1.isEmpty()) {
            nameServers.add(nameServer1);
        }
        if (nameServer2 != null && !nameServer2.isEmpty()) {
            nameServers.add(nameServer2);
        }
        return nameServers;
    }
}
