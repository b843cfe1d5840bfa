/*
 * Holds the data for registering one access point: its numeric ID, its service address and an
 * optional network configuration. The nested Configuration bundles host name, static IP address,
 * subnet mask, gateway, DNS and wireless channel, and classifies itself as empty, complete or
 * acceptable.
 */
package at.draverel.esl.core;

import com.google.common.base.Strings;

/**
 * Represents an access point registration request for a given {@link ServiceAddress}.
 */
public class AccessPointRegistration {

    private final int accessPointId;
    private final ServiceAddress serviceAddress;
    private final Configuration configuration;

    /**
     * Immutable; the no-argument constructor yields a configuration whose every field is null,
     * which isEmpty reports as true.
     */
    public static class Configuration {
        private final String hostName;
        private final String staticIpAddress;
        private final String subnetMask;
        private final String gateway;
        private final String dns;
        private final WirelessChannel channel;

        public Configuration() {
            this(null, null, null, null, null, null);
        }

        public Configuration(String hostName, String staticIpAddress, String subnetMask, String gateway, String dns, WirelessChannel channel) {
            this.hostName = hostName;
            this.staticIpAddress = staticIpAddress;
            this.subnetMask = subnetMask;
            this.gateway = gateway;
            this.dns = dns;
            this.channel = channel;
        }

        public String getHostName() {
            return hostName;
        }

        public String getStaticIpAddress() {
            return staticIpAddress;
        }

        public String getSubnetMask() {
            return subnetMask;
        }

        public String getGateway() {
            return gateway;
        }

        public String getDns() {
            return dns;
        }

        public WirelessChannel getChannel() {
            return channel;
        }

        /**
         * Counts null and empty strings as unset, so a configuration holding only empty strings
         * and no channel is still empty.
         */
        public boolean isEmpty() {
            return Strings.isNullOrEmpty(hostName) &&
                    Strings.isNullOrEmpty(staticIpAddress) &&
                    Strings.isNullOrEmpty(subnetMask) &&
                    Strings.isNullOrEmpty(gateway) &&
                    Strings.isNullOrEmpty(dns) &&
                    channel == null;
        }

        /**
         * Gateway and DNS are not checked here, so a configuration with host name, static IP
         * address, subnet mask and channel set passes even when both are null.
         */
        public boolean isValid() {
            return !Strings.isNullOrEmpty(hostName) &&
                    !Strings.isNullOrEmpty(staticIpAddress) &&
                    !Strings.isNullOrEmpty(subnetMask) &&
                    channel != null;
        }

        /**
         * What a registration of the given access point accepts: a valid configuration, or an
         * empty one (the access point is not configured automatically).
         */
        public boolean isValid(int accessPointId) {
            // A half-filled configuration, for example one with only a host name, is neither empty
            // nor valid and fails here.
            return isEmpty() || isValid();
        }
    }

    public AccessPointRegistration(int accessPointId, ServiceAddress serviceAddress, Configuration configuration) {
        this.accessPointId = accessPointId;
        this.serviceAddress = serviceAddress;
        this.configuration = configuration;
    }

    public int getAccessPointId() {
        return accessPointId;
    }

    public ServiceAddress getServiceAddress() {
        return serviceAddress;
    }

    /**
     * The service address as text for the log, without credentials.
     */
    public String getServiceAddressStr() {
        // Returns null instead of throwing when no service address was given.
        return serviceAddress != null ? serviceAddress.toString() : null;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
