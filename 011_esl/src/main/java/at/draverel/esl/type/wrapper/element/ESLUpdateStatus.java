/*
 * Carries the state of one label update task as XML, with element and attribute names taken from
 * the field names. An instance is filled in one of two ways: generically through ESLWrapper, or
 * field by field in fromUpdateStatus from an UpdateStatus and its TaskRecord. Some values are
 * derived during that copy: ExternalId, TransactionId, the finished flag and the dates. newExample
 * builds a sample instance with fixed values for documentation or tests.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.Status;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.TaskRecord;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLUpdateStatusPagedResult;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.Date;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@SuppressWarnings("unused")
@XmlType(name = "UpdateStatus")
@XmlRootElement(name = "UpdateStatus")
public class ESLUpdateStatus {

    /**
     * Task id of the update, copied from UpdateStatus.getTaskId in fromUpdateStatus.
     */
    @XmlAttribute(required = true)
    public UUID id;

    @XmlElement(required = true)
    public String LabelId;

    @XmlElement(required = true)
    public TaskType TaskType;

    /**
     * Fields with wrapper types and no required flag are optional: a null value leaves the element
     * out of the XML.
     */
    public Integer Page;

    @XmlElement(required = true)
    public TaskPriority TaskPriority;

    public Long ExternalId;

    /**
     * Primitive field, so it is always written; fromUpdateStatus stores 0 when the task has no
     * transaction id.
     */
    @XmlElement(required = true)
    public long TransactionId;

    @XmlElement(required = true)
    public Status Status;

    public Integer ErrorCode;

    public String ErrorDescription;

    public Integer AccessPointId;

    public PowerStatus PowerStatus;

    public Integer Rssi;

    public Integer Lqi;

    public Integer TransmissionTime;

    @XmlElement(required = true)
    public int RetriesLeft;

    public Date LastChangedAt;

    public Date CreatedAt;

    /**
     * Derived in fromUpdateStatus, not copied; see the rule there.
     */
    @XmlAttribute(required = true)
    public boolean finished;

    public Date RetriesValidUntil;

    /**
     * Delegates the field mapping to ESLWrapper; a mapping failure surfaces as MappingException.
     */
    public static ESLUpdateStatus wrap(UpdateStatus updateStatus) throws MappingException {
        return ESLWrapper.wrap(updateStatus, UpdateStatus.class, ESLUpdateStatus.class);
    }

    /**
     * Paged variant: wraps each UpdateStatus of the query result and returns them in an
     * ESLUpdateStatusPagedResult.
     */
    public static ESLUpdateStatusPagedResult wrap(QueryResult<UpdateStatus> queryResult) throws MappingException {
        return ESLWrapper.wrapPaged(queryResult, UpdateStatus.class, ESLUpdateStatus.class, ESLUpdateStatusPagedResult.class);
    }

    public static ESLUpdateStatus fromUpdateStatus(UpdateStatus updateStatus) {
        // The update status must carry its task record, because label, type, page, priority and
        // the external and transaction ids all come from it.
        TaskRecord task = updateStatus.getTaskRecord();
        ESLUpdateStatus status = new ESLUpdateStatus();
        status.id = updateStatus.getTaskId();
        status.LabelId = task.getLabelIdString();
        status.TaskType = task.getTaskType();
        status.Page = task.getPage();
        status.TaskPriority = task.getPriority();
        // An external id of 0 is turned into null, so the ExternalId element is left out instead
        // of being written as 0.
        status.ExternalId = task.getExternalId() == 0L ? null : task.getExternalId();
        status.TransactionId = task.getTransactionId() != null ? task.getTransactionId() : 0L;
        status.Status = updateStatus.getStatus();
        status.ErrorCode = updateStatus.getErrorCode();
        status.ErrorDescription = updateStatus.getUpdateError() != null ? updateStatus.getUpdateError().getDescription() : null;
        status.AccessPointId = updateStatus.getAccessPointId();
        status.PowerStatus = updateStatus.getPowerStatus();
        status.Rssi = updateStatus.getRssi();
        status.Lqi = updateStatus.getLqi();
        status.TransmissionTime = updateStatus.getTransmissionTime();
        status.RetriesLeft = updateStatus.getRetriesLeft();
        status.LastChangedAt = updateStatus.getUpdatedAt() != null ? updateStatus.getUpdatedAt().toDate() : null;
        // Finished means the update succeeded, or it reached a final state with no retries left.
        // For example, a status whose isFinished is true gives false with RetriesLeft 4 and true
        // with RetriesLeft 0.
        status.finished =  updateStatus.getStatus().isSuccessful() ||
                (updateStatus.getStatus().isFinished() && updateStatus.getRetriesLeft() == 0);
        // Unlike the other dates, the creation time is not null-checked, so it must be present.
        status.CreatedAt = updateStatus.getCreatedAt().toDate();
        status.RetriesValidUntil = updateStatus.getRetriesValidUntil() != null ?
                updateStatus.getRetriesValidUntil().toDate() : null;
        return status;
    }

    /**
     * All three dates are set to the current time. finished is false, which matches the rule in
     * fromUpdateStatus for a FAILED status with 4 retries left.
     */
    public static ESLUpdateStatus newExample() {
        // enum constants are qualified because the fields shadow their type names
        ESLUpdateStatus status = new ESLUpdateStatus();
        status.id = UUID.randomUUID();
        status.LabelId = "B3001634";
        status.TaskType = at.draverel.esl.tasks.TaskType.IMAGE;
        status.Page = 0;
        status.TaskPriority = at.draverel.esl.updatetask.TaskPriority.HIGH;
        status.ExternalId = 200202392L;
        status.TransactionId = 5401;
        status.Status = at.draverel.esl.core.Status.FAILED;
        status.ErrorCode = null;
        status.ErrorDescription = null;
        status.AccessPointId = 10078;
        status.PowerStatus = at.draverel.esl.core.PowerStatus.GOOD;
        status.Rssi = -76;
        status.Lqi = 24;
        status.TransmissionTime = 840;
        status.RetriesLeft = 4;
        status.LastChangedAt = new Date();
        status.finished = false;
        status.CreatedAt = new Date();
        status.RetriesValidUntil = new Date();
        return status;
    }

}
