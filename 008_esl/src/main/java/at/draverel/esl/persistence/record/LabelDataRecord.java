/*
 * Stores one data value read from or written to a label as a data id and value pair, linked to the
 * task that produced it in ESL_LABEL_DATA. Type, transaction id, label number and label id string
 * are not stored here but read through the linked TaskRecord, and each returns null while no task
 * is attached. getName interprets the numeric data id according to the task type, looking it up as
 * a counter, sensor or config entry. SYSTEM gets full access, ADMIN query and delete, USER and
 * READONLY query only, NONE nothing.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryDeletePermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.annotation.UserType;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.LabelSensor;
import at.draverel.toolkit.authentication.Role;

import java.util.HashMap;
import java.util.Map;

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
import org.joda.time.DateTime;

@Entity
@Table(name = "ESL_LABEL_DATA")
public class LabelDataRecord extends Record {

    /**
     * Column names are public constants; TASK_RECORD_ID names the foreign-key column that joins to
     * the task.
     */
    public static final String LABEL_DATA_ID = "DATA_ID";
    public static final String LABEL_DATA_VALUE = "DATA_VALUE";
    public static final String TASK_RECORD_ID = "ESL_TASK_ID";

    private Integer dataId;
    private Integer value;
    private TaskRecord taskRecord;

    public static Map<Role, DatasetPermissions> getDatasetPermissions() {
        Map<Role, DatasetPermissions> datasetPermissions = new HashMap<>();
        datasetPermissions.put(Role.SYSTEM, FullPermissions.INSTANCE);
        datasetPermissions.put(Role.ADMIN, QueryDeletePermissions.INSTANCE);
        datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
        return datasetPermissions;
    }

    public LabelDataRecord() {
    }

    /**
     * Sets the update time through the inherited setter and leaves task and value null, so all
     * task-derived getters return null until a task is set.
     */
    public LabelDataRecord(Integer dataId, DateTime updatedAt) {
        this.dataId = dataId;
        setUpdatedAt(updatedAt);
    }

    /**
     * Unlike the other constructor, this one sets no update time.
     */
    public LabelDataRecord(TaskRecord taskRecord, Integer dataId, Integer value) {
        this.taskRecord = taskRecord;
        this.dataId = dataId;
        this.value = value;
    }

    @Column(name = LABEL_DATA_ID, nullable = false)
    @Serialize(archive = true)
    public Integer getDataId() {
        return dataId;
    }

    public void setDataId(Integer dataId) {
        this.dataId = dataId;
    }

    /**
     * Nullable, so a row may hold a data id with no value.
     */
    @Column(name = LABEL_DATA_VALUE, nullable = true)
    @Displayable(name = "Value", width = 1, order = 4)
    @Serialize(archive = true)
    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * Eager fetch loads the task together with the row, so the transient getters that read from it
     * have it available. Through the cascade settings, saving or merging this record also saves or
     * merges the task.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH}, fetch = FetchType.EAGER)
    @Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
    @JoinColumn(name = TASK_RECORD_ID)
    @Serialize(recursive = true)
    public TaskRecord getTaskRecord() {
        return taskRecord;
    }

    public void setTaskRecord(TaskRecord taskRecord) {
        this.taskRecord = taskRecord;
    }

    @Transient
    @Enumerated(EnumType.STRING)
    @Displayable(name = "Type", width = 3, order = 2)
    @Serialize(archive = true)
    public TaskType getType() {
        // Not stored; taken from the task, or null when there is none.
        return (taskRecord != null ? taskRecord.getTaskType() : null);
    }

    @Transient
    @Serialize
    public Long getTransactionId() {
        return (taskRecord != null ? taskRecord.getTransactionId() : null);
    }

    @Transient
    @Serialize
    @Displayable(name = "Name", width = 5, order = 3)
    @Override
    public String getName() {
        // Maps dataId through the enum that fits the task type: QUERY_COUNTER uses LabelCounter,
        // QUERY_SENSOR uses LabelSensor, GET_CONFIG or SET_CONFIG uses LabelConfig. For example a
        // QUERY_SENSOR task with dataId 3 returns the name LabelSensor gives for id 3. Any other
        // task type, or a missing data id or task, leaves the result null.
        String name = null;
        if (dataId != null && taskRecord != null) {
            if (taskRecord.getTaskType() == TaskType.QUERY_COUNTER) {
                name = LabelCounter.fromId(dataId).getCounterName();
            } else if (taskRecord.getTaskType() == TaskType.QUERY_SENSOR) {
                name = LabelSensor.fromId(dataId).getSensorName();
            } else if (taskRecord.getTaskType() == TaskType.GET_CONFIG || taskRecord.getTaskType() == TaskType.SET_CONFIG) {
                name = LabelConfig.fromId(dataId).getConfigName();
            }
        }
        return name;
    }

    @Displayable(name = "Label ID", width = 4, order = 1)
    @UserType(LabelId.class)
    @Transient
    @Serialize(archive = true)
    public Long getLabel() {
        // Label number taken from the task; null without a task.
        return (taskRecord != null ? taskRecord.getLabel() : null);
    }

    @Transient
    @Serialize
    public String getLabelIdString() {
        // Text form of the label id, again delegated to the task.
        return (taskRecord != null ? taskRecord.getLabelIdString() : null);
    }

}
