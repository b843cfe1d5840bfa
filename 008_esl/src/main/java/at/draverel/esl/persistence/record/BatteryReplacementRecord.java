/*
 * Records that the battery of one label was replaced, as a JPA entity in table
 * ESL_BATTERY_REPLACEMENT. Only the label's numeric id is stored and indexed. The LabelId and its
 * string form are rebuilt from that id on demand for the LabelIdRecord interface. The record's
 * timestamp is its creation time inherited from Record.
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
import at.draverel.toolkit.authentication.Role;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "ESL_BATTERY_REPLACEMENT")
public class BatteryReplacementRecord extends Record implements LabelIdRecord {

    private static final String LABEL_SERIAL = "LABEL_SERIAL";

    /**
     * Raw numeric label id. LabelId objects are never stored, only created from this value.
     */
    private Long label;

    public static Map<Role, DatasetPermissions> getDatasetPermissions()  {
        Map<Role, DatasetPermissions> datasetPermissions = new HashMap<>();
        datasetPermissions.put(Role.SYSTEM, FullPermissions.INSTANCE);
        datasetPermissions.put(Role.ADMIN, QueryDeletePermissions.INSTANCE);
        datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
        return datasetPermissions;
    }

    public BatteryReplacementRecord() { }

    /**
     * Keeps only labelId.getId(). Later getters wrap that number in a new LabelId.
     */
    public BatteryReplacementRecord(LabelId labelId) {
        label = labelId.getId();
    }

    public void setLabel(Long label) {
        this.label = label;
    }

    @Column(name = LABEL_SERIAL, nullable = false)
    @Displayable(name = "Label ID", width = 4, order = 1)
    @UserType(LabelId.class)
    @Serialize(archive = true)
    @Index(name = "IDX_BATTERY_LABEL_SERIAL")
    public Long getLabel() {
        return label;
    }

    /**
     * Builds a new LabelId on each call and unboxes label, so label must be set first, either by
     * the constructor or by setLabel.
     */
    @Override
    @Serialize
    @Transient
    public String getLabelIdString() {
        return new LabelId(label.longValue()).getLabelIdString();
    }

    @Override
    @Transient
    public LabelId getLabelId() {
        return new LabelId(label.longValue());
    }

    /**
     * Marked for archive serialization. There is no separate timestamp column, so this reuses the
     * creation time from Record.
     */
    @Transient
    @Serialize(archive = true)
    public DateTime getTimestamp() {
        return getCreatedAt();
    }
}
