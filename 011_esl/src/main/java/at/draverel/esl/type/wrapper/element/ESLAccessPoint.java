/*
 * Holds a serializable view of an access point. wrap turns a paged AccessPointInfo query result
 * into an ESLAccessPointPagedResult through ESLWrapper.wrapPaged, passing the record class, this
 * element class and the paged result class. fromAccessPointInfo copies the record field by field,
 * flattening nested values into plain ones and using null where the record has none. newExample
 * returns a filled-in instance.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLAccessPointPagedResult;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AccessPoint")
@XmlRootElement(name = "AccessPoint")
public class ESLAccessPoint {

    public String Name;
    public int AccessPointId;
    public String Address;
    /**
     * Holds only the channel id, not the channel object, and is null when the access point has no
     * channel.
     */
    public Integer Channel;
    public ConnectionStatus ConnectionStatus;
    /**
     * Holds the record's version rendered with toString.
     */
    public String Version;
    /**
     * Converted from the record's update time with toDate.
     */
    public Date UpdateTime;
    public Boolean AutoConfig;
    public String Protocol;
    public String Type;
    public String ManagementAddress;

    public static ESLAccessPointPagedResult wrap(QueryResult<AccessPointInfo> result)
            throws MappingException {
        return ESLWrapper.wrapPaged(result, AccessPointInfo.class, ESLAccessPoint.class, ESLAccessPointPagedResult.class);
    }

    public static ESLAccessPoint fromAccessPointInfo(AccessPointInfo accessPoint) {
        ESLAccessPoint e = new ESLAccessPoint();
        e.Name = accessPoint.getName();
        e.AccessPointId = accessPoint.getAccessPointId();
        e.Address = accessPoint.getAddress();
        // Each nested value is checked before it is dereferenced, so a record with no channel,
        // version or update time maps to null fields instead of throwing.
        e.Channel = accessPoint.getChannel() != null ? accessPoint.getChannel().getChannelId() : null;
        e.ConnectionStatus = accessPoint.getConnectionStatus();
        e.Version = accessPoint.getVersion() != null ? accessPoint.getVersion().toString() : null;
        e.UpdateTime = accessPoint.getUpdateTime() != null ? accessPoint.getUpdateTime().toDate() : null;
        e.AutoConfig = accessPoint.getAutoConfig();
        e.Protocol = accessPoint.getProtocol();
        e.Type = accessPoint.getTypeIdentifier() != null ? accessPoint.getTypeIdentifier() : null;
        e.ManagementAddress = accessPoint.getManagementAddress();
        return e;
    }

    public static ESLAccessPoint newExample() {
        ESLAccessPoint access = new ESLAccessPoint();
        access.Name = "welrilix-ap";
        access.AccessPointId = 10078;
        access.Address = "http://192.168.1.1:8080";
        // qualified, the field of the same name would otherwise shadow the enum type
        access.ConnectionStatus = at.draverel.esl.core.ConnectionStatus.ONLINE;
        access.Channel = 9;
        access.Version = "1.1.0";
        access.UpdateTime = new Date();
        access.AutoConfig = false;
        access.Protocol = "HTTP/HTTPS";
        // Type holds the enum constant's name, the same string form the record's type identifier
        // is copied into.
        access.Type = AccessPointType.WELRILIX.name();
        access.ManagementAddress = "http://192.168.1.1:8080";
        return access;
    }
}
