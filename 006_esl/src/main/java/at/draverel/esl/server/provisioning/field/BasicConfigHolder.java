/*
 * Holds the provisioning fields of one AP, as listed in BasicFields, plus two flags, isNew and
 * autoConfig, which both start true. The typed getters and setters all go through the base class
 * get and set, which reject unknown fields and values of the wrong class. The helper checks sort
 * out which address fields are set. createFrom builds a holder from a stored
 * AccessPointConfiguration, and copy builds a new holder with the same flags and field values.
 */
package at.draverel.esl.server.provisioning.field;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.persistence.record.AccessPointConfiguration;

/**
 * Holder object providing all config fields for an AP in provisioning.
 *
 */
public class BasicConfigHolder extends BaseConfigHolder {

    /**
     * Cleared by setToOld. setToNew is package-private and is called by
     * BaseExtConfigHolder.overtake after it takes over the basic config from another holder.
     */
    private boolean isNew;
    /**
     * true as long as AP has not changed
     */
    private boolean autoConfig;

    public BasicConfigHolder() {
        super(BasicFields.FIELDS);
        this.isNew = true;
        this.autoConfig = true;
    }

    /**
     * The flags are copied first. transferFrom then writes each source field through set, so the
     * same type checks apply as for direct setting.
     */
    private BasicConfigHolder(final BasicConfigHolder from) {
        super(BasicFields.FIELDS);
        this.isNew = from.isNew;
        this.autoConfig = from.autoConfig;
        super.transferFrom(from);
    }

    public BasicConfigHolder copy() {
        return new BasicConfigHolder(this);
    }

    /**
     * True only when IP, subnet, gateway, DNS, channel and port are all unset. AP_ID and HOSTNAME
     * are not checked, so a holder with only those two set returns true.
     */
    public boolean allNonApIdFieldsNotSet() {
        return isStaticAddressEmpty() && !anyNotMandatoryAddressFieldSet() && !isSet(BasicFields.WIRELESS_CHANNEL) && !isSet(BasicFields.PORT);
    }

    /**
     * Needs both IP and subnet mask. With only an IP set, this and isStaticAddressEmpty both
     * return false.
     */
    public boolean isStaticAddressAssigned() {
        return isSet(BasicFields.IP_ADDRESS) && isSet(BasicFields.SUBNET_MASK);
    }

    public boolean isStaticAddressEmpty() {
        return !isSet(BasicFields.IP_ADDRESS) && !isSet(BasicFields.SUBNET_MASK);
    }

    /**
     * Gateway and DNS are the address fields not needed for a static address. Either one being set
     * is enough.
     */
    public boolean anyNotMandatoryAddressFieldSet() {
        return isSet(BasicFields.GATEWAY_ADDRESS) || isSet(BasicFields.DNS_ADDRESS);
    }

    public int getApId() {
        return get(BasicFields.AP_ID).getIntValue();
    }

    public void setApId(final int apId) {
        set(BasicFields.AP_ID, apId);
    }

    /**
     * Flag that indicates whether AP is subject of clean up configuration or
     * if settings have been changed since last initialization
     *
     * @return true if config is default, false if some changes have been applied
     */
    public boolean isAutoConfig() {
        return autoConfig;
    }

    public void setAutoConfig(final boolean autoConfig) {
        this.autoConfig = autoConfig;
    }

    public WirelessChannel getWirelessChannel() {
        return get(BasicFields.WIRELESS_CHANNEL).getWirelessChannel();
    }

    public void setWirelessChannel(final WirelessChannel channel) {
        set(BasicFields.WIRELESS_CHANNEL, channel);
    }

    public String getHostname() {
        return get(BasicFields.HOSTNAME).getStringValue();
    }

    public void setHostname(final String hostname) {
        set(BasicFields.HOSTNAME, hostname);
    }

    public String getAddress() {
        return get(BasicFields.IP_ADDRESS).getStringValue();
    }

    public void setAddress(final String address) {
        set(BasicFields.IP_ADDRESS, address);
    }

    public String getSubnetMask() {
        return get(BasicFields.SUBNET_MASK).getStringValue();
    }

    public void setSubnetMask(final String subnetMask) {
        set(BasicFields.SUBNET_MASK, subnetMask);
    }

    public String getGatewayAddress() {
        return get(BasicFields.GATEWAY_ADDRESS).getStringValue();
    }

    public void setGatewayAddress(final String address) {
        set(BasicFields.GATEWAY_ADDRESS, address);
    }

    public String getDnsAddress() {
        return get(BasicFields.DNS_ADDRESS).getStringValue();
    }

    public void setDnsAddress(final String address) {
        set(BasicFields.DNS_ADDRESS, address);
    }

    public int getPort() {
        return get(BasicFields.PORT).getIntValue();
    }

    public void setPort(final int port) {
        set(BasicFields.PORT, port);
    }

    public boolean isNew() {
        return isNew;
    }

    public void setToOld() {
        this.isNew = false;
    }

    void setToNew() {
        this.isNew = true;
    }

    /**
     * Each value goes through set, so a null from the stored record is stored as null rather than
     * skipped.
     */
    public static BasicConfigHolder createFrom(final AccessPointConfiguration apc) {
        final BasicConfigHolder newConfigHolder = new BasicConfigHolder();
        newConfigHolder.setApId(apc.getAccessPointId());
        newConfigHolder.setAutoConfig(apc.isAutoConfig());
        newConfigHolder.setWirelessChannel(apc.getChannel());
        newConfigHolder.setAddress(apc.getAddress());
        newConfigHolder.setSubnetMask(apc.getSubnetMask());
        newConfigHolder.setGatewayAddress(apc.getGateway());
        newConfigHolder.setDnsAddress(apc.getDns());
        newConfigHolder.setHostname(apc.getHostName());
        // A negative stored port is not copied. For example, a port of -1 leaves PORT as the
        // constructor created it, so isSet(PORT) stays false.
        if (apc.getPort() >= 0) {
            newConfigHolder.setPort(apc.getPort());
        }
        return newConfigHolder;
    }

}
