/*
 * Carries an access point's network settings received over SOAP and converts them into an
 * AccessPointConfiguration record through parseSoapAccessPointConfiguration. JAXB fills the
 * annotated fields from the XML. The static method then checks the id, substitutes defaults for a
 * missing port or a negative channel, and copies only the optional strings that were supplied.
 */
package at.draverel.esl.soap.xml;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.persistence.record.AccessPointConfiguration;
import at.draverel.esl.soap.ESLSoapException;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ESLAccessPointConfiguration")
@XmlRootElement(name = "ESLAccessPointConfiguration")
public class ESLSoapAccessPointConfiguration {
	@XmlElement(name = "AccessPointID", required = true, nillable = false)			
	int accessPointId;
	@XmlElement(name = "IPAddress", required = true, nillable = false)			
	public String ipAddress;
	@XmlElement(name = "ChannelID", required = true, nillable = false)			
	public int channelId;
	@XmlElement(name = "HostName")			
	public String hostName;
	@XmlElement(name="Gateway")
	public String gateway;
	@XmlElement(name="SubnetMask")
	public String subnetMask;
	@XmlElement(name="DNS")
	public String dns;
	@XmlElement(name="Port")
	public int port;
	@XmlElement(name="SSL")
	boolean ssl;
	
	
	/**
	 * Throws ESLSoapException unless accessPointId is positive. An absent AccessPointID element
	 * leaves the int at 0, so a request without one is rejected.
	 */
	public static AccessPointConfiguration parseSoapAccessPointConfiguration(ESLSoapAccessPointConfiguration soapAccessPointConfiguration) throws ESLSoapException {
		AccessPointConfiguration accessPointConfiguration=new AccessPointConfiguration();
		// SSL is copied unconditionally, and a missing element reads as false.
		accessPointConfiguration.setSsl(soapAccessPointConfiguration.ssl);
		if (soapAccessPointConfiguration.channelId>=0)
			accessPointConfiguration.setChannel(WirelessChannel.getFromId(soapAccessPointConfiguration.channelId));
		else
			accessPointConfiguration.setChannel(WirelessChannel.getFromId(0)); // Negative channel ids fall back to channel 0
		
		// A port of 0 also means the element was absent, so any non-positive value, for example 0
		// or -1, becomes 8080.
		if (soapAccessPointConfiguration.port>0)
			accessPointConfiguration.setPort(soapAccessPointConfiguration.port);
		else
			accessPointConfiguration.setPort(8080);
		
		if (soapAccessPointConfiguration.accessPointId>0) {
			accessPointConfiguration.setAccessPointId(soapAccessPointConfiguration.accessPointId);
			
			// Null strings are skipped rather than set, so the record keeps whatever value it
			// already held for that property.
			if (soapAccessPointConfiguration.ipAddress!=null)
				accessPointConfiguration.setAddress(soapAccessPointConfiguration.ipAddress);
			if (soapAccessPointConfiguration.dns!=null)
				accessPointConfiguration.setDns(soapAccessPointConfiguration.dns);
			if (soapAccessPointConfiguration.gateway!=null)
				accessPointConfiguration.setGateway(soapAccessPointConfiguration.gateway);
			if (soapAccessPointConfiguration.hostName!=null)
				accessPointConfiguration.setHostName(soapAccessPointConfiguration.hostName);
			if (soapAccessPointConfiguration.subnetMask!=null)
				accessPointConfiguration.setSubnetMask(soapAccessPointConfiguration.subnetMask);
			
			return accessPointConfiguration;
		} else
			throw new ESLSoapException("No valid accesspoint id found");
	}	
}
