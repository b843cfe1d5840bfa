/*
 * Exposes the delivery state of one label update task as the XML type UpdateStatus.
 * fromUpdateStatus merges two sources: the task identity, page, priority and transaction come from
 * the record's TaskRecord, while the status, radio figures, retries and change time come from the
 * UpdateStatus itself. The single-item wrap and the paged wrap both delegate to ESLWrapper, and
 * the paged one produces an ESLUpdateStatusPagedResult. newExample builds a filled-in instance
 * with fixed sample values.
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

@XmlType(name = "UpdateStatus")
@XmlRootElement(name = "UpdateStatus")
public class ESLUpdateStatus {

    @XmlAttribute(required = true)
    public UUID id;

    @XmlElement(required = true)
    public String LabelId;

    @XmlElement(required = true)
    public TaskType TaskType_2;

    /**
     * Boxed types let these values stay null when the source has none, as happens with ExternalId
     * when the stored value is zero.
     */
    public Integer Page;

    @XmlElement(required = true)
    public TaskPriority TaskPriority_2;

    public Long ExternalId;

    @XmlElement(required = true)
    public long TransactionId;

    @XmlElement(required = true)
    public Status Status_2;

    public Integer ErrorCode;

    public Integer AccessPointId;

    public PowerStatus PowerStatus_2;

    public Integer Rssi;

    public Integer Lqi;

    public Integer TransmissionTime;

    @XmlElement(required = true)
    public int RetriesLeft;

    public Date LastChangedAt;

    @XmlAttribute(required = true)
    public boolean finished;

    public static ESLUpdateStatus wrap(UpdateStatus updateStatus) throws MappingException {
        return ESLWrapper.wrap(updateStatus, UpdateStatus.class, ESLUpdateStatus.class);
    }

    /**
     * Maps a whole query result into the paged wrapper by passing the element classes and the
     * paged result class to ESLWrapper.
     */
    public static ESLUpdateStatusPagedResult wrap(QueryResult<UpdateStatus> queryResult) throws MappingException {
        return ESLWrapper.wrapPaged(queryResult, UpdateStatus.class, ESLUpdateStatus.class, ESLUpdateStatusPagedResult.class);
    }

    public static ESLUpdateStatus fromUpdateStatus(UpdateStatus updateStatus) {
        // The update status must carry a task record, since every task field below is read from
        // it.
        final TaskRecord taskRecord = updateStatus.getTaskRecord();

        final ESLUpdateStatus wrapper = new ESLUpdateStatus();
        wrapper.id = updateStatus.getTaskId();
        wrapper.LabelId = taskRecord.getLabelIdString();
        wrapper.TaskType_2 = taskRecord.getTaskType();
        wrapper.Page = taskRecord.getPage();
        wrapper.TaskPriority_2 = taskRecord.getPriority();
        // An external id of 0 counts as absent: 0 becomes null, so the optional element is left
        // out, while a value such as 200202392 passes through unchanged.
        wrapper.ExternalId = taskRecord.getExternalId() == 0 ? null : taskRecord.getExternalId();
        wrapper.TransactionId = taskRecord.getTransactionId();
        wrapper.Status_2 = updateStatus.getStatus();
        wrapper.ErrorCode = updateStatus.getErrorCode();
        wrapper.AccessPointId = updateStatus.getAccessPointId();
        wrapper.PowerStatus_2 = updateStatus.getPowerStatus();
        wrapper.Rssi = updateStatus.getRssi();
        wrapper.Lqi = updateStatus.getLqi();
        wrapper.TransmissionTime = updateStatus.getTransmissionTime();
        wrapper.RetriesLeft = updateStatus.getRetriesLeft();
        // The change time is optional, so a missing updatedAt gives a null LastChangedAt instead
        // of a failed conversion.
        wrapper.LastChangedAt = (updateStatus.getUpdatedAt() != null) ? updateStatus.getUpdatedAt().toDate() : null;
        // finished once successful, or once finished with no retries left
        wrapper.finished = (updateStatus.getStatus().isSuccessful() || (updateStatus.getStatus().isFinished() && updateStatus.getRetriesLeft() == 0));
        // For example, a status that is finished but not successful gives finished true with
        // RetriesLeft 0 and false with RetriesLeft 2.
        return wrapper;
    }

    /**
     * All values are fixed except id, which is a fresh random UUID, and LastChangedAt, which is
     * the current time, so separate calls differ in those two fields.
     */
    public static ESLUpdateStatus newExample() {
        final ESLUpdateStatus example = new ESLUpdateStatus();
        example.id = UUID.randomUUID();
        example.LabelId = "B3001634";
        example.TaskType_2 = TaskType.IMAGE;
        example.Page = 0;
        example.TaskPriority_2 = TaskPriority.HIGH;
        example.ExternalId = 200202392L;
        example.TransactionId = 5401L;
        example.Status_2 = Status.FAILED;
        example.ErrorCode = null;
        example.AccessPointId = 10078;
        example.PowerStatus_2 = PowerStatus.GOOD;
        example.Rssi = -76;
        example.Lqi = 24;
        example.TransmissionTime = 840;
        example.RetriesLeft = 4;
        example.LastChangedAt = new Date();
        example.finished = false;
        return example;
    }
}
