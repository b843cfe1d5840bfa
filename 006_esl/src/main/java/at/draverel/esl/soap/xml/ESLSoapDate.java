/*
 * JAXB wrapper that carries a single required, non-nillable java.util.Date as the Date element of
 * an ESLDate message.
 */
package at.draverel.esl.soap.xml;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ESLDate")
@XmlRootElement(name = "ESLDate")
public class ESLSoapDate {
	@XmlElement(name = "Date", required = true, nillable = false)	
	public Date date;
}
