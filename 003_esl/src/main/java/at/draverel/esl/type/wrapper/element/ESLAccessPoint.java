/*
 * Maps an AccessPointInfo record to an XML-bound view of an access point. A query result of such
 * records becomes a paged result through ESLWrapper, which finds fromAccessPointInfo by its name.
 * Only this direction exists: nothing here converts back to the record.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLAccessPointPagedResult;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains the application specific state of an access point.
 */
@XmlType(name = "AccessPoint")
@XmlRootElement(name = "AccessPoint")
public class ESLAccessPoint {

    public static ESLAccessPointPagedResult wrap(QueryResult<AccessPointInfo> queryResult) throws MappingException {
        return ESLWrapper.wrapPaged(queryResult, AccessPointInfo.class, ESLAccessPoint.class, ESLAccessPointPagedResult.class);
    }

    /**
     * Must keep this exact name and signature, since ESLWrapper locates it reflectively.
     */
    public static ESLAccessPoint fromAccessPointInfo(AccessPointInfo accessPointInfo) {
        ESLAccessPoint wrapper = new ESLAccessPoint();
        wrapper.Name = accessPointInfo.getName();
        wrapper.AccessPointId = accessPointInfo.getAccessPointId();
        wrapper.Address = accessPointInfo.getAddress();
        // Channel, Version and UpdateTime are null-safe: a missing value in the record gives null
        // here rather than an exception, and the channel is reduced to its numeric id.
        wrapper.Channel = accessPointInfo.getChannel() != null ? accessPointInfo.getChannel().getChannelId() : null;
        wrapper.ConnectionStatus_2 = accessPointInfo.getConnectionStatus();
        wrapper.Version = accessPointInfo.getVersion() != null ? accessPointInfo.getVersion().toString() : null;
        wrapper.UpdateTime = accessPointInfo.getUpdateTime() != null ? accessPointInfo.getUpdateTime().toDate() : null;
        wrapper.AutoConfig = accessPointInfo.getAutoConfig();
        return wrapper;
    }

    /**
     * Fixed sample instance with made-up values; UpdateTime is the moment of the call.
     */
    public static ESLAccessPoint newExample() {
        ESLAccessPoint example = new ESLAccessPoint();
        example.Name = "esl-ap";
        example.AccessPointId = 10078;
        example.Address = "http://192.168.1.1:8080";
        example.ConnectionStatus_2 = ConnectionStatus.ONLINE;
        example.Channel = 9;
        example.Version = "1.1.0";
        example.UpdateTime = new Date();
        example.AutoConfig = false;
        return example;
    }

    /**
     * JAXB binds these public fields by default, so each field name becomes the XML element name.
     */
    public String Name;
    public int AccessPointId;
    public String Address;
    public Integer Channel;
    public ConnectionStatus ConnectionStatus_2;
    public String Version;
    public Date UpdateTime;
    public Boolean AutoConfig;

}
