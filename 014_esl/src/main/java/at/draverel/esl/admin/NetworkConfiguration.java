/*
 * Immutable network settings in one of two modes: static addressing, where the addresses are
 * given, or DHCP, where they are all null. A copy constructor replaces only the hostname and keeps
 * everything else. toProperties writes the settings under the same keys the network form uses and
 * turns nulls into empty strings. getNameServers returns only the nameservers that are filled.
 */
package at.draverel.esl.admin;

import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

/**
 * Wrapper for network configuration as it is also stored in the properties file.
 *
 */
public class NetworkConfiguration
{
    static ESLLogger                      logger                     = ESLLogger
                                                                             .getLogger(NetworkConfiguration.class);

    /**
     * Used by the no-argument constructor, which yields a DHCP setup with this hostname.
     */
    private static final String  DEFAULT_HOSTNAME                   = "esl-ap";

    private final String         hostName;
    private final boolean        dhcp;
    private final String         address;
    private final String         netmask;
    private final String         gateway;
    private final String         nameServer1;
    private final String         nameServer2;

    public NetworkConfiguration(final String hostName,
                                final String address,
                                final String netmask,
                                final String gateway,
                                final String nameServer1,
                                final String nameServer2) {
        this.hostName = hostName;
        this.dhcp = false;
        this.address = address;
        this.netmask = netmask;
        this.gateway = gateway;
        this.nameServer1 = nameServer1;
        this.nameServer2 = nameServer2;
    }

    /**
     * DHCP mode: every address field is null, and toProperties later writes each of them as "".
     */
    public NetworkConfiguration(final String hostName) {
        this.hostName = hostName;
        this.dhcp = true;
        this.address = null;
        this.netmask = null;
        this.gateway = null;
        this.nameServer1 = null;
        this.nameServer2 = null;
    }

    /**
     * Copies every field except the hostname from the given instance, so a null instance throws
     * NullPointerException.
     */
    public NetworkConfiguration(final String hostName, NetworkConfiguration networkConfiguration) {
        this.hostName = hostName;
        this.dhcp = networkConfiguration.dhcp;
        this.address = networkConfiguration.address;
        this.netmask = networkConfiguration.netmask;
        this.gateway = networkConfiguration.gateway;
        this.nameServer1 = networkConfiguration.nameServer1;
        this.nameServer2 = networkConfiguration.nameServer2;
    }

    public NetworkConfiguration() {
        this(DEFAULT_HOSTNAME);
    }

    public String getHostName() {
        return hostName;
    }

    public boolean isDhcp() {
        return dhcp;
    }

    public String getAddress() {
        return address;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public String getNameServer1() {
        return nameServer1;
    }

    public String getNameServer2() {
        return nameServer2;
    }

    /**
     * Holds zero to two entries in nameserver1, nameserver2 order and skips null and empty values;
     * for example, with only nameServer2 set the result has one element.
     */
    public Collection<String> getNameServers() {
        final Collection<String> nameServers = new ArrayList<String>(2);

        if (nameServer1 != null && !nameServer1.isEmpty()) {
            nameServers.add(nameServer1);
        }

        if (nameServer2 != null && !nameServer2.isEmpty()) {
            nameServers.add(nameServer2);
        }

        return nameServers;
    }

    /**
     * Parse the network configuration to properties.
     *
     * @return Properties.
     */
    public Properties toProperties() {
        Properties properties = new Properties();
        // hostName is written as it stands; Properties rejects null values, so it must be non-null
        // here, unlike the address fields below.
        properties.setProperty("hostname", hostName);
        properties.setProperty("dhcp", Boolean.toString(dhcp));

        // Null becomes "" so that a DHCP configuration can be stored; these empty values are what
        // the validator requires when DHCP is on.
        properties.setProperty("address", (address != null ? address : ""));
        properties.setProperty("netmask", (netmask != null ? netmask : ""));
        properties.setProperty("gateway", (gateway != null ? gateway : ""));
        properties.setProperty("nameserver1", (nameServer1 != null ? nameServer1 : ""));
        properties.setProperty("nameserver2", (nameServer2 != null ? nameServer2 : ""));

        return properties;
    }

}
