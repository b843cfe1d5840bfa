/*
 * Flattens a ServiceAddress into SOAP elements for the SSL flag, host, port, username and
 * password. createSoapServiceAddress reads each value through the address's getters.
 * ESLSoapAccessPointService uses it for its nested ServiceAddress element.
 */
package at.draverel.esl.soap.xml;

import at.draverel.esl.core.ServiceAddress;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ESLServiceAddress")
@XmlRootElement(name = "ESLServiceAddress")
public class ESLSoapServiceAddress {
	
	@XmlElement(name = "SSL")
	public boolean ssl;
	@XmlElement(name = "Host")
	public String host;
	@XmlElement(name = "Port")
	public int port;
	/**
	 * The element name is emitted exactly as written here, so clients read the username from an
	 * element named Userame.
	 */
	@XmlElement(name = "Userame")
	public String username;
	@XmlElement(name = "Password")
	public String password;
	
	public static ESLSoapServiceAddress createSoapServiceAddress(ServiceAddress serviceAddress) {
		ESLSoapServiceAddress soapServiceAddress=new ESLSoapServiceAddress();
		soapServiceAddress.ssl=serviceAddress.useSSL();
		soapServiceAddress.host=serviceAddress.getHost();
		soapServiceAddress.port=serviceAddress.getPort();
		soapServiceAddress.username=serviceAddress.getUsername();
		soapServiceAddress.password=serviceAddress.getPassword();
		return soapServiceAddress;
	}
	
}
