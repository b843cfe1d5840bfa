/*
 * Presents a label's stored state as an ESLLabelSerial SOAP element. createLabelSerial copies each
 * property of a LabelInfo record field by field. The boxed Long and Integer fields let JAXB leave
 * out an element whose value is null.
 */
package at.draverel.esl.soap.xml;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.persistence.record.LabelInfo;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ESLLabelSerial")
@XmlRootElement(name = "ESLLabelSerial")
public class ESLSoapLabelSerial {
	@XmlElement(name = "LabelSerial")
	public Long labelSerial;
	
	@XmlElement(name = "Type")
	public String type;
	
	@XmlElement(name = "WakeupTime")
	public Date wakeupTime;
	
	@XmlElement(name = "PowerStatus")
	public PowerStatus powerStatus;
	
	@XmlElement(name = "RSSI")
	public Integer rssi;
	
	@XmlElement(name = "LQI")
	public Integer lqi;
	
	@XmlElement(name = "AccessPointID")
	public Integer accessPointId;
	
	@XmlElement(name = "ConnectionStatus")
	public ConnectionStatus connectionStatus;
	
	public static ESLSoapLabelSerial createLabelSerial(LabelInfo labelInfo) {
		ESLSoapLabelSerial newLabelSerial=new ESLSoapLabelSerial();
		newLabelSerial.labelSerial=labelInfo.getLabel();
		newLabelSerial.type=labelInfo.getType();
		// The wakeup time is converted with toDate into the java.util.Date that JAXB binds. The
		// record must therefore hold a non-null wakeup time, or this call throws a
		// NullPointerException.
		newLabelSerial.wakeupTime=labelInfo.getWakeupTime().toDate();
		newLabelSerial.powerStatus=labelInfo.getPowerStatus();
		newLabelSerial.rssi=labelInfo.getRssi();
		newLabelSerial.lqi=labelInfo.getLqi();
		newLabelSerial.accessPointId=labelInfo.getAccessPointId();
		newLabelSerial.connectionStatus=labelInfo.getConnectionStatus();
		return newLabelSerial;
	}
}
