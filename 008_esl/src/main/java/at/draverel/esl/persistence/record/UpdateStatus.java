/*
 * Maps one row of the ESL_UPDATE_HISTORY table: the outcome of one update attempt for a task, with
 * its status, error, access point, power and radio readings, retries left and delay. Each row
 * points to a TaskRecord, which it loads eagerly and persists along with itself. Label, task type
 * and retry deadline are read through that record rather than stored here. The mapping annotations
 * sit on the getters, and the error is stored as an integer code that is converted back to an
 * UpdateError on load. The named constants give the column names that those annotations use.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryDeletePermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.Status;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.IncludeDisplayables;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.type.UpdateError;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Index;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "ESL_UPDATE_HISTORY")
public class UpdateStatus extends Record implements UpdateRecord {

    /**
     * TASK_RECORD_ID names the join column to the task record, while TASK_ID names the column
     * holding the task's UUID; the two are distinct columns on the same row.
     */
    public static final String TASK_RECORD_ID = "ESL_TASK_ID";
    public static final String TASK_ID = "TASK_ID";
    public static final String STATUS = "STATUS";
    public static final String ERROR_CODE = "ERROR_CODE";
    public static final String ACCESS_POINT_ID = "ACCESS_POINT_ID";
    public static final String RSSI = "RSSI";
    public static final String LQI = "LQI";
    public static final String TRANSMISSION_TIME = "TRANSMISSION_TIME";
    public static final String POWER_STATUS = "POWER_STATUS";
    public static final String RETRIES_LEFT = "RETRIES_LEFT";
    public static final String INTERNAL = "INTERNAL";
    public static final String TRANSMISSION_DELAY = "TRANSMISSION_DELAY";

    /**
     * A new map is built on each call, so a caller can change it without affecting others. Only
     * SYSTEM gets FullPermissions; ADMIN gets QueryDeletePermissions, USER and READONLY share
     * QueryPermissions, and NONE gets NoPermissions.
     */
    public static Map<Role, DatasetPermissions> getDatasetPermissions() {
        Map<Role, DatasetPermissions> datasetPermissions = new HashMap<>();
        datasetPermissions.put(Role.SYSTEM, FullPermissions.INSTANCE);
        datasetPermissions.put(Role.ADMIN, QueryDeletePermissions.INSTANCE);
        datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
        return datasetPermissions;
    }

    /**
     * The owning task record; getLabelId, getTaskType and getRetriesValidUntil read through it,
     * and onCreate forwards to it.
     */
    private TaskRecord taskRecord;
    private UUID taskId;
    private Status status;
    private UpdateError updateError;
    private Integer accessPointId;
    private PowerStatus powerStatus;
    private Integer rssi;
    private Integer lqi;
    private Integer transmissionTime;
    private Integer retriesLeft;
    /**
     * Starts as false, so a status built with the no-argument constructor counts as not internal
     * until it is set.
     */
    private Boolean internal = false;
    private Integer transmissionDelay;

    public UpdateStatus() {
        // Default Constructor
    }

    /**
     * The task record must not be null here, because its internal flag is read at once. The update
     * error and retries left are stored exactly as given.
     */
    public UpdateStatus(final TaskRecord taskRecord, final UUID taskId, final Status status,
            final UpdateError updateError, final Integer retriesLeft) {
        this.taskRecord = taskRecord;
        this.taskId = taskId;
        this.status = status;
        this.updateError = updateError;
        this.retriesLeft = retriesLeft;
        // Kept on the status row as well, so queries can leave internal updates out without a
        // join.
        this.internal = taskRecord.getInternal();
    }

    /**
     * Persisting, merging or refreshing this status cascades to the task record, and Hibernate's
     * SAVE_UPDATE extends that to saveOrUpdate. The eager fetch loads the record together with the
     * status.
     */
    @ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH }, fetch = FetchType.EAGER)
    @Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
    @JoinColumn(name = TASK_RECORD_ID)
    @IncludeDisplayables
    @Serialize(recursive = true, archive = true)
    public TaskRecord getTaskRecord() {
        return taskRecord;
    }

    public void setTaskRecord(final TaskRecord taskRecord) {
        this.taskRecord = taskRecord;
    }

    @Override
    @Column(name = STATUS, nullable = false)
    @Index(name = "IDX_STATUS")
    @Enumerated(EnumType.STRING)
    @Displayable(name = "Task Status", width = 4, order = 50)
    @Serialize(archive = true)
    public Status getStatus() {
        return status;
    }

    /**
     * Getter mapping means the persistence layer writes the loaded column through this setter,
     * which is why it is kept although no code here calls it.
     */
    @SuppressWarnings("unused")
    public void setStatus(final Status status) {
        this.status = status;
    }

    /**
     * This is the stored form of updateError. A null error gives a null column, and otherwise the
     * column holds the error's integer code.
     */
    @Column(name = ERROR_CODE, nullable = true)
    @Serialize(archive = true)
    public Integer getErrorCode() {
        return updateError != null ? updateError.getCode() : null;
    }

    /**
     * This reverses getErrorCode when a row is loaded: a null column clears the error, and any
     * other value is turned back into an UpdateError by UpdateError.valueOf.
     */
    @SuppressWarnings("unused")
    public void setErrorCode(final Integer errorCode) {
        updateError = errorCode != null ? UpdateError.valueOf(errorCode) : null;
    }

    /**
     * This is not stored itself; it is persisted only through the error code pair above.
     */
    @Displayable(name = "Error Code", width = 1, filter = false, order = 51)
    @Transient
    public UpdateError getUpdateError() {
        return updateError;
    }

    public void setUpdateError(final UpdateError updateError) {
        this.updateError = updateError;
    }

    @Override
    @Column(name = TASK_ID, nullable = false)
    @Index(name = "IDX_TASK_ID")
    @Type(type = "uuid-char")
    @Displayable(name = "Task ID", width = 1, filter = false, order = 52)
    @Serialize
    public UUID getTaskId() {
        return taskId;
    }

    public void setTaskId(final UUID taskId) {
        this.taskId = taskId;
    }

    @Column(name = ACCESS_POINT_ID, nullable = true)
    @Displayable(name = "AP ID", width = 2, order = 53)
    @Serialize(archive = true)
    public Integer getAccessPointId() {
        return accessPointId;
    }

    public void setAccessPointId(final Integer accessPointId) {
        this.accessPointId = accessPointId;
    }

    @Column(name = POWER_STATUS, nullable = true)
    @Displayable(name = "Power", width = 2, order = 54)
    @Serialize(archive = true)
    public PowerStatus getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(final PowerStatus powerStatus) {
        this.powerStatus = powerStatus;
    }

    @Column(name = RSSI, nullable = true)
    @Displayable(name = "RSSI", width = 1, filter = false, order = 54)
    @Serialize(archive = true)
    public Integer getRssi() {
        return rssi;
    }

    public void setRssi(final Integer rssi) {
        this.rssi = rssi;
    }

    @Column(name = LQI, nullable = true)
    @Displayable(name = "LQI", width = 1, filter = false, order = 55)
    @Serialize(archive = true)
    public Integer getLqi() {
        return lqi;
    }

    public void setLqi(final Integer lqi) {
        this.lqi = lqi;
    }

    @Column(name = TRANSMISSION_TIME, nullable = true)
    @Displayable(name = "TX Time", width = 1, filter = false, order = 56)
    @Serialize(archive = true)
    public Integer getTransmissionTime() {
        return transmissionTime;
    }

    public void setTransmissionTime(final Integer transmissionTime) {
        this.transmissionTime = transmissionTime;
    }

    /**
     * The column is not nullable, so a status must carry a retries count before it is saved, even
     * though the field has no default.
     */
    @Column(name = RETRIES_LEFT, nullable = false)
    @Index(name = "IDX_RETRIES_LEFT")
    @Displayable(name = "Retries Left", width = 1, filter = false, order = 57)
    @Serialize(archive = true)
    public Integer getRetriesLeft() {
        return retriesLeft;
    }

    public void setRetriesLeft(final Integer retriesLeft) {
        this.retriesLeft = retriesLeft;
    }

    @Column(name = INTERNAL, nullable = true)
    public Boolean getInternal() {
        return internal;
    }

    public void setInternal(final Boolean internal) {
        this.internal = internal;
    }

    /**
     * Seconds after its creation before the update may be sent; null for none.
     */
    @Column(name = TRANSMISSION_DELAY, nullable = true)
    public Integer getTransmissionDelay() {
        return transmissionDelay;
    }

    public void setTransmissionDelay(final Integer transmissionDelay) {
        this.transmissionDelay = transmissionDelay;
    }

    /**
     * Until when a failed update of the task is retried; null while only retries left count.
     */
    @Transient
    public DateTime getRetriesValidUntil() {
        // Unlike the label and task type getters, this one does not check for a missing task
        // record.
        return taskRecord.getRetryValidUntil();
    }

    @Override
    @Transient
    public String getIdentifier() {
        // Before a task ID is assigned, the identifier is the literal "New" rather than null.
        return taskId == null ? "New" : taskId.toString();
    }

    @Override
    @Transient
    public LabelId getLabelId() {
        // With no task record yet, this gives null instead of failing; getTaskType follows the
        // same pattern.
        return taskRecord != null ? taskRecord.getLabelId() : null;
    }


    @Override
    @Transient
    public TaskType getTaskType() {
        return taskRecord != null ? taskRecord.getTaskType() : null;
    }

    @Override
    public void onCreate(final UserId user) {
        // The base record is stamped first, and then the task record is stamped with the same
        // user. The task record must therefore be set before creation.
        super.onCreate(user);
        taskRecord.onCreate(user);
    }
}
