/*
 * Holds one history snapshot of a label's reported state in serializable form. wrap maps a paged
 * LabelInfoHistoryRecord query result through ESLWrapper.wrapPaged into
 * ESLLabelInfoHistoryPagedResult. fromLabelInfoHistoryRecord copies each value from the record and
 * converts its timestamps to Date. newExample fills every field with sample values.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SecurityStatus;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelInfoHistoryRecord;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLLabelInfoHistoryPagedResult;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelInfoHistory")
@XmlRootElement(name = "LabelInfoHistory")
public class ESLLabelInfoHistory {

    /**
     * The only element declared required; the record supplies it in string form through
     * getLabelIdString.
     */
    @XmlElement(required = true)
    public String LabelId;
    public String FirmwareVersion;
    public SecurityStatus SecurityStatus;
    /**
     * The numeric readings are Integer wrappers, so a value the record does not have stays null
     * and JAXB leaves the element out.
     */
    public Integer CurrentPage;
    /**
     * Holds the power status the label itself reports; CalculatedPowerStatus below is a separate
     * value with its own timestamp.
     */
    public PowerStatus InternalPowerStatus;
    public Integer LabelErrors;
    public Integer SyncQuality;
    public Integer Rssi;
    public Integer Lqi;
    public Integer AccessPointId;
    public Date WakeUpTime;
    public ConnectionStatus ConnectionStatus;
    public PowerStatus CalculatedPowerStatus;
    /**
     * Records when CalculatedPowerStatus was determined, independent of UpdatedAt.
     */
    public Date CalculatedPowerStatusTimestamp;
    public Date UpdatedAt;

    public static ESLLabelInfoHistoryPagedResult wrap(QueryResult<LabelInfoHistoryRecord> result)
            throws MappingException {
        return ESLWrapper.wrapPaged(result, LabelInfoHistoryRecord.class, ESLLabelInfoHistory.class, ESLLabelInfoHistoryPagedResult.class);
    }

    public static ESLLabelInfoHistory fromLabelInfoHistoryRecord(LabelInfoHistoryRecord labelHistory) {
        ESLLabelInfoHistory e = new ESLLabelInfoHistory();
        e.LabelId = labelHistory.getLabelIdString();
        e.FirmwareVersion = labelHistory.getFirmwareVersion();
        e.SecurityStatus = labelHistory.getSecurityStatus();
        e.CurrentPage = labelHistory.getCurrentPage();
        e.InternalPowerStatus = labelHistory.getInternalPowerStatus();
        e.LabelErrors = labelHistory.getLabelErrors();
        e.SyncQuality = labelHistory.getSyncQuality();
        e.Rssi = labelHistory.getRssi();
        e.Lqi = labelHistory.getLqi();
        e.AccessPointId = labelHistory.getAccessPointId();
        // Each of the three timestamps is converted with toDate only when present, so a missing
        // time becomes null rather than a NullPointerException.
        e.WakeUpTime = labelHistory.getWakeupTime() != null ? labelHistory.getWakeupTime().toDate() : null;
        e.ConnectionStatus = labelHistory.getConnectionStatus();
        e.CalculatedPowerStatus = labelHistory.getCalculatedPowerStatus();
        e.CalculatedPowerStatusTimestamp = labelHistory.getCalculatedPowerStatusTimestamp() != null ? labelHistory.getCalculatedPowerStatusTimestamp().toDate() : null;
        e.UpdatedAt = labelHistory.getUpdatedAt() != null ? labelHistory.getUpdatedAt().toDate() : null;
        return e;
    }

    /**
     * The dates are taken from the current time at each call, so two examples are never guaranteed
     * equal.
     */
    public static ESLLabelInfoHistory newExample() {
        ESLLabelInfoHistory history = new ESLLabelInfoHistory();
        history.LabelId = "B1001C4A";
        history.FirmwareVersion = "3.0.0";
        // qualified, the fields of the same name would otherwise shadow the enum types
        history.SecurityStatus = at.draverel.esl.core.SecurityStatus.AES128;
        history.CurrentPage = 0;
        history.InternalPowerStatus = PowerStatus.GOOD;
        history.LabelErrors = 0;
        history.SyncQuality = 255;
        history.Rssi = -61;
        history.Lqi = 37;
        history.AccessPointId = 10323;
        history.WakeUpTime = new Date();
        history.ConnectionStatus = at.draverel.esl.core.ConnectionStatus.ONLINE;
        history.CalculatedPowerStatus = PowerStatus.GOOD;
        history.CalculatedPowerStatusTimestamp = new Date();
        history.UpdatedAt = new Date();
        return history;
    }
}
