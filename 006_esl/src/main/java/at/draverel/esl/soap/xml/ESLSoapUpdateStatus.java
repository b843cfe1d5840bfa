/*
 * Reports the state of one label update as an ESLUpdateStatus element. createSoapUpdateStatus
 * reads the identifiers, status, error code, retries and access point from the Update itself. It
 * reads the power status, RSSI, LQI and transmission time from the UpdateStatus record the update
 * holds.
 */
package at.draverel.esl.soap.xml;

import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.Status;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.update.Update;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ESLUpdateStatus")
@XmlRootElement(name = "ESLUpdateStatus")
public class ESLSoapUpdateStatus {
	/**
	 * Sent under the element name TagID, although the value comes from the update's label id
	 * string.
	 */
	@XmlElement(name = "TagID")
	public String labelId;
	
	@XmlElement(name = "Status")
	public Status status;
	@XmlElement(name = "ErrorCode")
	public Integer errorCode;
	@XmlElement(name = "TaskID")
	public String taskId;
	@XmlElement(name = "ExternalID")
	public Long externalId;
	@XmlElement(name = "AccessPointID")
	public Integer accessPointId;
	
	@XmlElement(name = "PowerStatus")
	public PowerStatus powerStatus;
	@XmlElement(name = "RSSI")
	public Integer rssi;
	@XmlElement(name = "LQI")
	public Integer lqi;
	@XmlElement(name = "TransmissionTime")
	public Integer transmissionTime;
	
	@XmlElement(name = "RetriesLeft")
	public Integer retriesLeft;
	
	public static ESLSoapUpdateStatus createSoapUpdateStatus(Update update) {
		ESLSoapUpdateStatus soapUpdateStatus=new ESLSoapUpdateStatus();
		// This record and the update's task id are both dereferenced below, so an Update must
		// carry both as non-null. Boxed fields such as errorCode may stay null and are then
		// omitted from the XML.
		UpdateStatus updateStatus=update.getUpdateStatus();
		soapUpdateStatus.labelId=update.getLabelIdString();
		soapUpdateStatus.status=update.getStatus();
		soapUpdateStatus.errorCode=update.getErrorCode();
		soapUpdateStatus.taskId=update.getTaskId().toString();
		soapUpdateStatus.externalId=update.getExternalId();
		soapUpdateStatus.accessPointId=update.getAccessPointId();
		soapUpdateStatus.powerStatus=updateStatus.getPowerStatus();
		soapUpdateStatus.rssi=updateStatus.getRssi();
		soapUpdateStatus.lqi=updateStatus.getLqi();
		soapUpdateStatus.transmissionTime=updateStatus.getTransmissionTime();
		soapUpdateStatus.retriesLeft=update.getRetriesLeft();
		return soapUpdateStatus;
	}
}
