/*
 * Builds the SOAP view of an access point's service connection from an AccessPointServiceClient.
 * createSoapAccessPointService copies the client's id and scheduled update task count. It also
 * nests an ESLSoapServiceAddress built by that class's own factory, which flattens the address
 * into SSL, host, port and credential elements.
 */
package at.draverel.esl.soap.xml;

import at.draverel.esl.accesspoint.AccessPointServiceClient;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.WirelessChannel;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ESLAccessPoint")
@XmlRootElement(name = "ESLAccessPoint")
public class ESLSoapAccessPointService {

	@XmlElement(name="AccessPointID") 
	public int accessPointId;
	@XmlElement(name="Channel") 
	public WirelessChannel wirelessChannel;
	@XmlElement(name="ServiceAddress") 
	public ESLSoapServiceAddress serviceAddress;
	@XmlElement(name="ServiceAvailable") 
	public boolean isServiceAvailable;
	@XmlElement(name="ConnectionStatus") 
	public ConnectionStatus connectionStatus;
	@XmlElement(name="FreeTaskSlots") 
	public int freeTaskSlots;
	@XmlElement(name="ScheduledUpdateTaskCount") 
	public int scheduledUpdateTaskCount;
	@XmlElement(name="ServiceStatus") 
	public ESLSoapServiceStatus serviceStatus;
	
	public static ESLSoapAccessPointService createSoapAccessPointService(AccessPointServiceClient accessPointService) {
		ESLSoapAccessPointService soapAccessPointService=new ESLSoapAccessPointService();
		soapAccessPointService.accessPointId=accessPointService.getAccessPointId();
		// The address conversion calls every getter of the client's ServiceAddress, so the client
		// must return a non-null address.
		soapAccessPointService.serviceAddress=ESLSoapServiceAddress.createSoapServiceAddress(accessPointService.getServiceAddress());
		soapAccessPointService.scheduledUpdateTaskCount=accessPointService.getScheduledUpdateTaskCount();
		return soapAccessPointService;
	}
}
