/*
 * Defines the JAXB-mapped LabelInfo element, which exposes a label's stored state to API clients:
 * identity, type, tags, radio figures, power, security and the outcome of its last task. Instances
 * come either from the generic ESLWrapper mapping, for a single record, a plain list or a paged
 * query result, or from fromLabelInfo, which copies each field by hand and flattens nested value
 * objects into strings or integers. newExample builds a fully populated instance with fixed sample
 * values. The fields are public and capitalised because JAXB binds public fields directly and uses
 * their names as element names.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SecurityStatus;
import at.draverel.esl.core.Status;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.type.ProtocolId;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLLabelInfoPagedResult;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelInfo")
@XmlRootElement(name = "LabelInfo")
public class ESLLabelInfo {

    /**
     * LabelId is the only field marked required; the other elements are simply left out when their
     * value is null.
     */
    @XmlElement(required = true)
    public String LabelId;

    public String Type;

    /**
     * Each tag is written as a repeated Tag element directly under LabelInfo, not inside a Tags
     * wrapper.
     */
    @XmlElement(name = "Tag")
    public List<ESLTag> Tags;

    public Date WakeupTime;

    public String FirmwareVersion;

    public SecurityStatus SecurityStatus;

    public PowerStatus PowerStatus;

    public Integer SyncQuality;

    public Integer LabelErrors;

    public String CurrentPage;

    public Integer Rssi;

    public Integer Lqi;

    public Integer AccessPointId;

    public ConnectionStatus ConnectionStatus;

    public UUID TaskId;

    public TaskType TaskType;

    public Integer Page;

    public Status Status;

    public Integer ErrorCode;

    public Date UpdatedAt;

    public String Protocol;

    /**
     * Delegates to ESLWrapper, which maps the record using the given source and target classes; a
     * mapping failure surfaces as MappingException.
     */
    public static ESLLabelInfo wrap(LabelInfo wrapType) throws MappingException {
        return ESLWrapper.wrap(wrapType, LabelInfo.class, ESLLabelInfo.class);
    }

    /**
     * Even an unpaged list is returned as the paged-result wrapper type, so callers handle one
     * result shape.
     */
    public static ESLLabelInfoPagedResult wrap(List<LabelInfo> wrapTypes) throws MappingException {
        return ESLWrapper.wrap(wrapTypes, LabelInfo.class, ESLLabelInfo.class, ESLLabelInfoPagedResult.class);
    }

    /**
     * Uses wrapPaged instead of wrap because the input is a QueryResult rather than a plain list.
     */
    public static ESLLabelInfoPagedResult wrap(QueryResult<LabelInfo> wrapTypes) throws MappingException {
        return ESLWrapper.wrapPaged(wrapTypes, LabelInfo.class, ESLLabelInfo.class, ESLLabelInfoPagedResult.class);
    }

    /**
     * Bypasses ESLWrapper and copies each field explicitly. labelInfo must not be null, since its
     * getters are called directly. Nested value objects are null-checked and reduced to a simple
     * form, so a missing firmware version, sync quality, error record or current page becomes null
     * rather than throwing.
     */
    public static ESLLabelInfo fromLabelInfo(LabelInfo labelInfo) {
        ESLLabelInfo eslLabelInfo = new ESLLabelInfo();

        eslLabelInfo.LabelId = labelInfo.getLabelIdString();
        eslLabelInfo.Type = labelInfo.getType();
        eslLabelInfo.Tags = ESLTag.fromTags(labelInfo.getTags());
        eslLabelInfo.ConnectionStatus = labelInfo.getConnectionStatus();
        eslLabelInfo.PowerStatus = labelInfo.getPowerStatus();
        // toDate converts the record's time value into the java.util.Date that this field binds; a
        // null wakeup time stays null.
        eslLabelInfo.WakeupTime = labelInfo.getWakeupTime() != null ? labelInfo.getWakeupTime().toDate() : null;
        eslLabelInfo.TaskId = labelInfo.getTaskId();
        eslLabelInfo.TaskType = labelInfo.getTaskType();
        eslLabelInfo.Page = labelInfo.getPage();
        eslLabelInfo.Status = labelInfo.getStatus();
        // Taken from the last update's error code, which is separate from the label-level
        // LabelErrors set below.
        eslLabelInfo.ErrorCode = labelInfo.getUpdateErrorCode();
        eslLabelInfo.UpdatedAt = labelInfo.getLastUpdateTime() != null ? labelInfo.getLastUpdateTime().toDate() : null;
        eslLabelInfo.FirmwareVersion = labelInfo.getFirmwareVersion() != null ? labelInfo.getFirmwareVersion().getVersionString() : null;
        eslLabelInfo.SecurityStatus = labelInfo.getSecurityStatus() != null ? labelInfo.getSecurityStatus() : null;
        eslLabelInfo.SyncQuality = labelInfo.getSyncQuality() != null ? labelInfo.getSyncQuality().getSyncQualityValue() : null;
        eslLabelInfo.LabelErrors = labelInfo.getLabelErrors() != null ? labelInfo.getLabelErrors().getErrorCode() : null;
        eslLabelInfo.CurrentPage = labelInfo.getCurrentPage() != null ? labelInfo.getCurrentPage().getPageString() : null;
        eslLabelInfo.Rssi = labelInfo.getRssi();
        eslLabelInfo.Lqi = labelInfo.getLqi();
        eslLabelInfo.AccessPointId = labelInfo.getAccessPointId();
        // Protocol never ends up null: a record with no protocol id reports the name of
        // ProtocolId.UNKNOWN.
        eslLabelInfo.Protocol = labelInfo.getProtocolId() != null ? labelInfo.getProtocolId().name() : ProtocolId.UNKNOWN.name();


        return eslLabelInfo;
    }

    /**
     * Uses fixed sample values, except WakeupTime, UpdatedAt and TaskId, which change on each call
     * because they come from the current time and a random UUID. Page and ErrorCode stay null.
     */
    public static ESLLabelInfo newExample() {
        ESLLabelInfo eslLabelInfo = new ESLLabelInfo();

        eslLabelInfo.LabelId = "B1001C4A";
        eslLabelInfo.Type = LabelType.BATTERY_270.getName();
        eslLabelInfo.Tags = Lists.newArrayList(ESLTag.newExample());
        eslLabelInfo.ConnectionStatus = at.draverel.esl.core.ConnectionStatus.ONLINE;
        eslLabelInfo.PowerStatus = at.draverel.esl.core.PowerStatus.GOOD;
        eslLabelInfo.WakeupTime = new Date();
        eslLabelInfo.TaskId = UUID.randomUUID();
        eslLabelInfo.TaskType = at.draverel.esl.tasks.TaskType.PING;
        eslLabelInfo.Status = at.draverel.esl.core.Status.SUCCESSFUL;
        eslLabelInfo.UpdatedAt = new Date();
        eslLabelInfo.FirmwareVersion = "3.0.0";
        eslLabelInfo.SecurityStatus = at.draverel.esl.core.SecurityStatus.AES128;
        eslLabelInfo.SyncQuality = 255;
        eslLabelInfo.LabelErrors = 0;
        eslLabelInfo.CurrentPage = "0";
        eslLabelInfo.Rssi = -61;
        eslLabelInfo.Lqi = 37;
        eslLabelInfo.AccessPointId = 10323;
        eslLabelInfo.Protocol = ProtocolId.UNKNOWN.name();

        return eslLabelInfo;
    }

}
