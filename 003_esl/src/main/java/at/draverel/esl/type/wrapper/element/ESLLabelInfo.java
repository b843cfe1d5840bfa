/*
 * Describes one label's state as an XML LabelInfo element: its identity, tags, radio and power
 * readings, firmware, and the latest task run against it. fromLabelInfo copies a LabelInfo record
 * field by field, turning nested value objects into plain strings and integers. The three wrap
 * overloads hand a single record, a list or a query result to ESLWrapper, which reports mapping
 * failures as MappingException. newExample builds a filled-in sample instance.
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
public class ESLLabelInfo
{
    /**
     * LabelId is the only element marked required in the schema; the others are left out of the
     * XML when null.
     */
    @XmlElement(required = true)
    public String LabelId;

    public String Type;

    /**
     * No wrapper element is declared, so each tag is written as a repeated Tag element directly
     * inside LabelInfo.
     */
    @XmlElement(name = "Tag")
    public List<ESLTag> Tags;


    public Date WakeupTime;

    public String  FirmwareVersion;
    public SecurityStatus  SecurityStatus_2;
    public PowerStatus     PowerStatus_2;
    public Integer          SyncQuality;
    public Integer          LabelErrors;
    public String CurrentPage;
    public Integer Rssi;
    public Integer         Lqi;
    public Integer        AccessPointId;


    public ConnectionStatus ConnectionStatus_2;

    /**
     * The fields from here down describe the latest task and are filled from the record's task id,
     * type, page, status, update error code and last update time.
     */
    public UUID  TaskId;
    public TaskType TaskType_2;
    public Integer    Page;
    public Status Status_2;
    public Integer    ErrorCode;
    public Date        UpdatedAt;

    /**
     * The source and target classes are passed explicitly so the generic wrapper knows what to map
     * from and to.
     */
    public static ESLLabelInfo wrap(LabelInfo labelInfo) throws MappingException
    {
        return ESLWrapper.wrap(labelInfo, LabelInfo.class, ESLLabelInfo.class);
    }

    /**
     * Wraps a plain list, with no query paging data, into the paged result type.
     */
    public static ESLLabelInfoPagedResult wrap(List<LabelInfo> labelInfos) throws MappingException
    {
        return ESLWrapper.wrap(labelInfos, LabelInfo.class, ESLLabelInfo.class, ESLLabelInfoPagedResult.class);
    }

    public static ESLLabelInfoPagedResult wrap(QueryResult<LabelInfo> queryResult) throws MappingException
    {
        return ESLWrapper.wrapPaged(queryResult, LabelInfo.class, ESLLabelInfo.class, ESLLabelInfoPagedResult.class);
    }

    /**
     * labelInfo must not be null. Its tag set is passed to ESLTag.fromTags, which iterates it, so
     * a null tag set fails there.
     */
    public static ESLLabelInfo fromLabelInfo(LabelInfo labelInfo)
    {
        ESLLabelInfo paramRet = new ESLLabelInfo();

        paramRet.LabelId = labelInfo.getLabelIdString();
        paramRet.Type = labelInfo.getType();
        paramRet.Tags = ESLTag.fromTags(labelInfo.getTags());
        paramRet.ConnectionStatus_2 = labelInfo.getConnectionStatus();
        paramRet.PowerStatus_2 = labelInfo.getPowerStatus();
        // Every nested value is null-checked before it is unwrapped, so missing data stays null
        // instead of throwing.
        paramRet.WakeupTime = labelInfo.getWakeupTime() != null ? labelInfo.getWakeupTime().toDate() : null;

        paramRet.TaskId = labelInfo.getTaskId();
        paramRet.TaskType_2 = labelInfo.getTaskType();
        paramRet.Page = labelInfo.getPage();
        paramRet.Status_2 = labelInfo.getStatus();
        paramRet.ErrorCode = labelInfo.getUpdateErrorCode();
        paramRet.UpdatedAt = labelInfo.getLastUpdateTime() != null ? labelInfo.getLastUpdateTime().toDate() : null;


        // Firmware version and current page are flattened to their string forms, and sync quality
        // and label errors to plain integers.
        paramRet.FirmwareVersion = labelInfo.getFirmwareVersion() != null ? labelInfo.getFirmwareVersion().getVersionString() : null;
        paramRet.SecurityStatus_2 = labelInfo.getSecurityStatus() != null ? labelInfo.getSecurityStatus() : null;

        paramRet.SyncQuality = labelInfo.getSyncQuality() != null ? labelInfo.getSyncQuality().getSyncQualityValue() : null ;
        paramRet.LabelErrors = labelInfo.getLabelErrors() != null ? labelInfo.getLabelErrors().getErrorCode() : null;

        paramRet.CurrentPage = labelInfo.getCurrentPage() != null ? labelInfo.getCurrentPage().getPageString() : null;
        paramRet.Rssi = labelInfo.getRssi();
        paramRet.Lqi = labelInfo.getLqi();
        paramRet.AccessPointId = labelInfo.getAccessPointId();


        return paramRet;
    }

    /**
     * Every value is fixed except WakeupTime and UpdatedAt, which take the current time, and
     * TaskId, which is random, so two calls differ in those. Page and ErrorCode stay null.
     */
    public static ESLLabelInfo newExample()
    {
        ESLLabelInfo paramRet =  new ESLLabelInfo();

        paramRet.LabelId  = "B1001C4A";
        paramRet.Type  = LabelType.BATTERY_270.getName();
        paramRet.Tags  = Lists.newArrayList(ESLTag.newExample());

        paramRet.ConnectionStatus_2 = ConnectionStatus.ONLINE;
        paramRet.PowerStatus_2 = PowerStatus.GOOD;
        paramRet.WakeupTime = new Date();
        paramRet.TaskId = UUID.randomUUID();
        paramRet.TaskType_2 = TaskType.PING;
        paramRet.Status_2 = Status.SUCCESSFUL;
        paramRet.UpdatedAt = new Date();

        paramRet.FirmwareVersion = "3.0.0";
        paramRet.SecurityStatus_2 = SecurityStatus.AES128;
        paramRet.SyncQuality = 255;
        paramRet.LabelErrors = 0;

        paramRet.CurrentPage = "0";
        paramRet.Rssi = -61;
        paramRet.Lqi = 37;
        paramRet.AccessPointId = 10323;

        return paramRet;
    }
}
