/*
 * Carries an access point's network settings and channel in both directions: from an
 * AccessPointConfiguration record to this XML-bound form, and back into the Configuration used by
 * AccessPointRegistration. The channel travels as its numeric id and is resolved through
 * WirelessChannel on the way back.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.AccessPointRegistration;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.persistence.record.AccessPointConfiguration;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AccessPointConfiguration")
@XmlRootElement(name = "AccessPointConfiguration")
public class ESLAccessPointConfiguration {

    public static ESLAccessPointConfiguration fromAccessPointConfiguration(AccessPointConfiguration accessPointConfiguration) {
        ESLAccessPointConfiguration wrapper = new ESLAccessPointConfiguration();
        // Only a record with isAutoConfig() true yields a wrapper; otherwise the result is null,
        // which ESLAccessPointRegistration stores as a missing configuration.
        if (accessPointConfiguration.isAutoConfig()) {
            wrapper.HostName = accessPointConfiguration.getHostName();
            wrapper.StaticIpAddress = accessPointConfiguration.getAddress();
            wrapper.SubnetMask = accessPointConfiguration.getSubnetMask();
            wrapper.Gateway = accessPointConfiguration.getGateway();
            wrapper.Dns = accessPointConfiguration.getDns();
            wrapper.Channel = accessPointConfiguration.getChannel() != null ? accessPointConfiguration.getChannel().getChannelId() : null;
            return wrapper;
        } else {
            return null;
        }
    }

    public static ESLAccessPointConfiguration newExample() {
        ESLAccessPointConfiguration example = new ESLAccessPointConfiguration();
        example.HostName = "ap-office";
        example.StaticIpAddress = "192.168.1.200";
        example.SubnetMask = "255.255.255.0";
        example.Gateway = "192.168.1.1";
        example.Dns = "192.168.1.1";
        example.Channel = 9;
        return example;
    }

    /**
     * Field names become the XML element names.
     */
    public String HostName;
    public String StaticIpAddress;
    public String SubnetMask;
    public String Gateway;
    public String Dns;
    public Integer Channel;

    public AccessPointRegistration.Configuration toAccessPointRegistrationConfiguration() {
        // A null Channel stays null instead of being looked up; any non-null id is handed to
        // WirelessChannel.getFromId.
        return new AccessPointRegistration.Configuration(HostName, StaticIpAddress, SubnetMask, Gateway, Dns, Channel != null ? WirelessChannel.getFromId(Channel) : null);
    }

}
