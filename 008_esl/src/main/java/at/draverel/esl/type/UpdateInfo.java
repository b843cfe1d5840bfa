/*
 * Describes the state of one task update as a mutable bean. fromUpdateStatus copies the task type
 * and page from the status record's task record and the other values from the status itself.
 * Getters marked @Serialize make up the serialized form, and @Displayable adds display names,
 * widths and order. The error is stored as an UpdateError but is also read and written as an
 * integer code.
 */
package at.draverel.esl.type;

import at.draverel.esl.core.Status;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.record.TaskRecord;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.tasks.TaskType;

import java.util.UUID;

import org.joda.time.DateTime;

public class UpdateInfo {
    private UUID taskId;
    private TaskType taskType;
    private Integer page;
    private Status status;
    private UpdateError updateError;
    private DateTime updatedAt;
    private Boolean internal;
    
    /**
     * The status must carry a task record, because its task type and page are read from it. The
     * internal flag is set afterwards because the constructor has no parameter for it.
     */
    public static UpdateInfo fromUpdateStatus(final UpdateStatus updateStatus) {
        final TaskRecord taskRecord = updateStatus.getTaskRecord();
        final UUID taskId = updateStatus.getTaskId();
        final TaskType taskType = taskRecord.getTaskType();
        final Integer page = taskRecord.getPage();
        final Status status = updateStatus.getStatus();
        final UpdateError updateError = updateStatus.getUpdateError();
        final DateTime updatedAt = updateStatus.getUpdatedAt();
        final UpdateInfo updateInfo = new UpdateInfo(taskId, taskType, page, status, updateError, updatedAt);
        updateInfo.setInternal(updateStatus.getInternal());
        return updateInfo;
    }
    
    /**
     * Leaves every field null; the setters fill them in.
     */
    public UpdateInfo() {
    }
    
    public UpdateInfo(UUID taskId, TaskType taskType, Integer page, Status status, UpdateError updateError, DateTime updatedAt) {
        this.taskId = taskId;
        this.taskType = taskType;
        this.page = page;
        this.status = status;
        this.updateError = updateError;
        this.updatedAt = updatedAt;
    }
    
    @Serialize
    public UUID getTaskId() {
        return taskId;
    }
    
    public void setTaskId(UUID taskId) {
        this.taskId = taskId;
    }
    
    @Displayable(name = "Task Type", width = 3, order = 101)
    @Serialize
    public TaskType getTaskType() {
        return taskType;
    }
    
    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }
    
    @Displayable(name = "Page", width = 1, filter = false, order = 102)
    @Serialize
    public Integer getPage() {
        return page;
    }
    
    public void setPage(Integer page) {
        this.page = page;
    }
    
    @Displayable(name = "Task Status", width = 3, order = 103)
    @Serialize
    public Status getStatus() {
        return status;
    }
    
    public void setStatus(Status status) {
        this.status = status;
    }
    
    @Serialize
    public Integer getErrorCode() {
        return updateError != null ? updateError.getCode() : null;
    }
    
    /**
     * Turns the code back into an UpdateError, and null clears it. This and setUpdateError write
     * the same field, so the later call wins.
     */
    public void setErrorCode(Integer errorCode) {
        this.updateError = (errorCode != null) ? UpdateError.valueOf(errorCode) : null;
    }
    
    @Displayable(name = "Error Code", width = 1, filter = false, order = 104)
    public UpdateError getUpdateError() {
        return updateError;
    }
    
    public void setUpdateError(UpdateError updateError) {
        this.updateError = updateError;
    }
    
    @Displayable(name = "Task Updated At", width = 3, filter = false, order = 105)
    @Serialize
    public DateTime getUpdatedAt() {
        return updatedAt;
    }
    
    public void setUpdatedAt(DateTime updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Whether the update belongs to a transaction the server created itself; null if not known.
     */
    public Boolean getInternal() {
        return internal;
    }

    public void setInternal(Boolean internal) {
        this.internal = internal;
    }
}
