/*
 * JAXB wrapper for a date interval whose StartDate and EndDate elements are both marked required
 * and non-nillable.
 */
package at.draverel.esl.soap.xml;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ESLDateRange")
@XmlRootElement(name = "ESLDateRange")
public class ESLSoapDateRange {
	@XmlElement(name = "StartDate", required=true, nillable=false)	
	public Date startDate;
	@XmlElement(name = "EndDate", required=true, nillable=false)
	public Date endDate;
}
