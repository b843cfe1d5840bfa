/*
 * JPA entity holding one access point's stored network configuration in table
 * ESL_AP_CONFIGURATION, on top of KeepDeletedRecord. The column-name constants feed the @Column
 * annotations, while the Displayable, Editable and Serialize annotations on the getters carry
 * display labels, widths, order, editors and serialization. Records come from the no-argument
 * constructor or from fromAccessPointRegistration, which copies the ID and service address and
 * then applies the registration's configuration block. getServiceAddress rebuilds a ServiceAddress
 * from address, port and ssl, and init fills in missing port and SSL values on stored records.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.core.AccessPointRegistration;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.gui.editor.HostEditor;
import at.draverel.esl.gui.editor.HostnameEditor;
import at.draverel.esl.gui.editor.IPAddressEditor;
import at.draverel.esl.gui.editor.NetmaskEditor;
import at.draverel.esl.gui.editor.PortEditor;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Editable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.toolkit.authentication.Role;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "ESL_AP_CONFIGURATION")
public class AccessPointConfiguration extends KeepDeletedRecord {

    public final static String AP_ID = "AP_ID";
    public final static String HOSTNAME = "HOSTNAME";
    public final static String ADDRESS = "ADDRESS";
    public final static String SUBNETMASK = "SUBNETMASK";
    public final static String GATEWAY = "GATEWAY";
    public final static String DNS = "DNS";
    public final static String CHANNEL = "CHANNEL";
    public final static String PORT = "PORT";
    public final static String SSL = "USE_SSL";

    private Integer accessPointId;
    private String hostName;
    private String address;
    private String subnetMask;
    private String gateway;
    private String dns;

    /**
     * Builds a new map on each call. SYSTEM and ADMIN get full permissions, USER and READONLY
     * query-only, and NONE none. Any role missing from this map makes AbstractDataset's permission
     * lookups fail with NullPointerException.
     */
    public static Map<Role,DatasetPermissions> getDatasetPermissions() {
        Map<Role,DatasetPermissions> datasetPermissions = new HashMap<>();
        datasetPermissions.put(Role.SYSTEM, FullPermissions.INSTANCE);
        datasetPermissions.put(Role.ADMIN, FullPermissions.INSTANCE);
        datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
        return datasetPermissions;
    }

    public static AccessPointConfiguration fromAccessPointRegistration(AccessPointRegistration registration) {
        AccessPointConfiguration configuration = new AccessPointConfiguration();
        // Address, port and SSL come from the registration's service address first.
        // updateConfiguration then runs, and if the configuration is valid it overwrites address
        // with the static IP address, even when that is null.
        configuration.accessPointId = registration.getAccessPointId();
        configuration.address = registration.getServiceAddress().getHost();
        configuration.port = registration.getServiceAddress().getPort();
        configuration.ssl = registration.getServiceAddress().useSSL();
        AccessPointRegistration.Configuration config = registration.getConfiguration();
        configuration.updateConfiguration(config);
        return configuration;
    }

    /**
     * Initialisers give every newly constructed record port 8080 and SSL off; init applies the
     * same values to stored records that lack them.
     */
    private Integer port = 8080;
    private Boolean ssl = false;
    private WirelessChannel channel;

    @Column(name = AP_ID, nullable = false)
    @Displayable(name = "AP ID", width = 3, order = 1)
    @Editable(createOnly = true)
    @Serialize
    public Integer getAccessPointId() {
        return accessPointId;
    }

    public void setAccessPointId(Integer accessPointId) {
        this.accessPointId = accessPointId;
    }

    @Column(name = ADDRESS, nullable = false)
    @Displayable(name = "Host", width = 3, order = 2)
    @Editable(editor = HostEditor.class)
    @Serialize
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Column(name = PORT, nullable = false)
    @Displayable(name = "Port", width = 3, order = 3)
    @Editable(editor = PortEditor.class)
    @Serialize
    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    @Column(name = SSL, nullable = false)
    @Editable
    @Serialize
    public Boolean getSsl() {
        return ssl;
    }

    public void setSsl(Boolean ssl) {
        this.ssl = ssl;
    }

    /**
     * Orders 50 to 54 place these optional configuration properties after the required ID, Host
     * and Port at orders 1 to 3.
     */
    @Column(name = HOSTNAME, nullable = true)
    @Displayable(name = "Host Name", width = 3, order = 50)
    @Editable(editor = HostnameEditor.class)
    @Serialize
    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    @Column(name = SUBNETMASK, nullable = true)
    @Displayable(name = "Subnet Mask", width = 3, order = 51)
    @Editable(editor = NetmaskEditor.class)
    @Serialize
    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    @Column(name = GATEWAY, nullable = true)
    @Displayable(name = "Gateway", width = 3, order = 52)
    @Editable(editor = IPAddressEditor.class)
    @Serialize
    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    @Column(name = DNS, nullable = true)
    @Displayable(name = "DNS", width = 3, order = 53)
    @Editable(editor = IPAddressEditor.class)
    @Serialize
    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    @Column(name = CHANNEL, nullable = true)
    @Displayable(name = "Channel", width = 3, order = 54)
    @Editable
    @Serialize
    public WirelessChannel getChannel() {
        return channel;
    }

    public void setChannel(WirelessChannel channel) {
        this.channel = channel;
    }

    @Transient
    public boolean isAutoConfig() {
        // Auto-configuration is inferred only from a non-empty host name; both null and "" give
        // false.
        return hostName != null && !hostName.isEmpty();
    }

    @Transient
    public ServiceAddress getServiceAddress() {
        // Returns null when no address is set; otherwise builds a new ServiceAddress on each call
        // from ssl, address and port in that order.
        return address != null ? new ServiceAddress(ssl, address, port) : null;
    }

    /**
     * Gives a stored record without port or SSL flag the defaults of a new one.
     *
     * @return whether the record changed
     */
    public boolean init() {
        // The flag is computed before the defaults are filled in. For example, with port null and
        // ssl true, port becomes 8080, ssl stays true, and the method returns true.
        boolean changed = port == null || ssl == null;
        port = port != null ? port : 8080;
        ssl = ssl != null ? ssl : false;
        return changed;
    }

    @Transient
    public boolean updateConfiguration(AccessPointRegistration.Configuration configuration) {
        // Only a valid configuration is applied, and then all six fields are replaced together
        // with whatever it holds, nulls included. An invalid one leaves the record untouched and
        // returns false.
        if (configuration.isValid()) {
            this.hostName = configuration.getHostName();
            this.address = configuration.getStaticIpAddress();
            this.subnetMask = configuration.getSubnetMask();
            this.gateway = configuration.getGateway();
            this.dns = configuration.getDns();
            this.channel = configuration.getChannel();
            return true;
        }
        return false;
    }

}
