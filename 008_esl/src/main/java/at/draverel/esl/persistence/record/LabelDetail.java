/*
 * Maps one row of ESL_LABEL_DETAIL, a single detail reported for a label: its type, a data id, an
 * optional value and the task it came from. Any number of rows may share a label, unlike in the
 * active-page table. The main constructor stamps the creation and update times. getName turns the
 * data id into a readable name by looking it up in the counter, sensor or config enumeration
 * chosen by the type. Column name constants feed the @Column mappings, and a static map states
 * what each role may do with this dataset.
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
import at.draverel.esl.type.LabelDetailType;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.LabelSensor;
import at.draverel.toolkit.authentication.Role;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "ESL_LABEL_DETAIL")
@org.hibernate.annotations.Table(appliesTo = "ESL_LABEL_DETAIL", indexes = @Index(name = "IDX_ESL_LABEL_DETAIL_CREATED", columnNames = "CREATED_AT"))
public class LabelDetail extends Record implements LabelIdRecord {

    public static final String LABEL_SERIAL = "LABEL_SERIAL";
    public static final String LABEL_DETAIL_TYPE = "DETAIL_TYPE";
    public static final String LABEL_DETAIL_ID = "DATA_ID";
    public static final String LABEL_DETAIL_VALUE = "DATA_VALUE";
    public static final String TASK_ID = "TASK_ID";

    public static Map<Role, DatasetPermissions> getDatasetPermissions() {
        Map<Role, DatasetPermissions> datasetPermissions = new HashMap<Role, DatasetPermissions>();
        // Same grants as the active-page records: full for SYSTEM, query and delete for ADMIN,
        // query only for USER and READONLY, and none for NONE.
        datasetPermissions.put(Role.SYSTEM, FullPermissions.INSTANCE);
        datasetPermissions.put(Role.ADMIN, QueryDeletePermissions.INSTANCE);
        datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
        return datasetPermissions;
    }

    private Long label;
    private LabelDetailType type;
    private Integer dataId;
    private Integer value;
    private UUID taskId;

    public LabelDetail() {
    }

    public LabelDetail(LabelId labelId, LabelDetailType type, Integer dataId, Integer value, UUID taskId) {
        this.dataId = dataId;
        this.value = value;
        this.label = labelId.getId();
        this.type = type;
        this.taskId = taskId;
        // Keeps a creation time that is already present and otherwise uses now. Because now() is
        // called twice, createdAt and updatedAt can differ by a few milliseconds.
        setCreatedAt(getCreatedAt() != null ? getCreatedAt() : DateTime.now());
        setUpdatedAt(DateTime.now());
    }

    /**
     * The column is not unique, so one label can own many detail rows of different types and
     * tasks.
     */
    @Column(name = LABEL_SERIAL, nullable = false)
    @Index(name = "IDX_ESL_LABEL_DETAIL_SERIAL")
    @Displayable(name = "Label ID", width = 4, order = 1)
    @UserType(value = LabelId.class)
    @Serialize(archive = true)
    public Long getLabel() {
        return label;
    }

    public void setLabel(Long label) {
        this.label = label;
    }

    @Column(name = LABEL_DETAIL_ID, nullable = false)
    @Serialize(archive = true)
    @Index(name = "IDX_ESL_LABEL_DETAIL_DATA_ID")
    public Integer getDataId() {
        return dataId;
    }

    public void setDataId(Integer dataId) {
        this.dataId = dataId;
    }

    /**
     * VALUE and TASK_ID are the only columns here that accept null, so a detail may be stored
     * without a value.
     */
    @Column(name = LABEL_DETAIL_VALUE, nullable = true)
    @Displayable(name = "Value", width = 1, order = 4)
    @Serialize(archive = true)
    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * The value is stored as the enum constant's name, so renaming a LabelDetailType constant
     * leaves existing rows holding a name that no longer matches.
     */
    @Column(name = LABEL_DETAIL_TYPE, nullable = false)
    @Enumerated(value = EnumType.STRING)
    @Displayable(name = "Type", width = 3, order = 5)
    @Serialize(archive = true)
    @Index(name = "IDX_DETAIL_TYPE")
    public LabelDetailType getType() {
        return type;
    }

    public void setType(LabelDetailType type) {
        this.type = type;
    }

    @Column(name = TASK_ID)
    @Index(name = "IDX_ESL_LABEL_DETAIL_TASK_ID")
    @Type(type = "uuid-char")
    public UUID getTaskId() {
        return taskId;
    }

    public void setTaskId(UUID taskId) {
        this.taskId = taskId;
    }

    @Override
    @Transient
    public LabelId getLabelId() {
        return new LabelId(label);
    }

    @Override
    @Transient
    @Serialize
    public String getLabelIdString() {
        return getLabelId().getLabelIdString();
    }

    @Override
    @Transient
    @Serialize
    @Displayable(name = "Name", width = 6, order = 3)
    public String getName() {
        // A null dataId, or a type other than the three handled here, yields null. For example,
        // type QUERY_SENSOR with dataId 2 returns LabelSensor.fromId(2).getSensorName().
        if (dataId != null) {
            if (getType() == LabelDetailType.QUERY_COUNTER) {
                return LabelCounter.fromId(dataId).getCounterName();
            } else if (getType() == LabelDetailType.QUERY_SENSOR) {
                return LabelSensor.fromId(dataId).getSensorName();
            } else if (getType() == LabelDetailType.GET_CONFIG) {
                return LabelConfig.fromId(dataId).getConfigName();
            }
        }
        return null;
    }
}
