/*
 * Carries a string map as two arrays, Names and Values. The factory copies the map's keys and
 * values separately, so each index pairs a name with its value only as long as the map iterates
 * both views in the same order.
 */
package at.draverel.esl.soap.xml;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ESLStatusProperties")
@XmlRootElement(name = "ESLStatusProperties")
public class ESLSoapServiceStatusProperties {
	@XmlElement(name = "Names")
	public String[] names;
	@XmlElement(name = "Values")
	public String[] values;
	
	public static ESLSoapServiceStatusProperties createSoapServiceStatusProperties(Map<String, String> map) {
		ESLSoapServiceStatusProperties soapServiceStatusProperties=new ESLSoapServiceStatusProperties();
		soapServiceStatusProperties.names=map.keySet().toArray(new String[map.size()]);
		soapServiceStatusProperties.values=map.values().toArray(new String[map.size()]);
		return soapServiceStatusProperties;
	}
}
