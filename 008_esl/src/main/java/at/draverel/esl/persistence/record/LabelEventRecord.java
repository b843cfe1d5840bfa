/*
 * Persists an event reported by a label in ESL_LABEL_EVENT and converts between this row and the
 * core LabelEvent object. The constructor and updateWith copy every field from a LabelEvent,
 * turning its UUID into a string and its address into the hardware number. toLabelEvent goes the
 * other way, parsing the string back into a UUID and resolving the address from the number.
 * getLabelId wraps the stored number for the LabelIdRecord interface. SYSTEM gets full access,
 * ADMIN query and delete, USER and READONLY query only, NONE nothing.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryDeletePermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.authentication.Role;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "ESL_LABEL_EVENT")
public class LabelEventRecord extends Record implements LabelIdRecord {

    private static final String EVENT_ID = "EVENT_ID";
    private static final String LABEL = "LABEL";
    private static final String RECEIVED_TIME = "RECEIVED_TIME";
    private static final String EVENT_TYPE = "EVENT_TYPE";
    private static final String EVENT_DATA = "EVENT_DATA";
    private static final String EVENT_REVISION = "EVENT_REVISION";
    private static final String CONFIRMED = "CONFIRMED";

    /**
     * Text form of the event UUID; toLabelEvent parses it back with UUID.fromString.
     */
    private String eventId;
    /**
     * Hardware address number of the label, as returned by Address.getHardwareAddress.
     */
    private Long label;
    private DateTime receivedTime;
    private Integer eventType;
    private Integer eventData;
    private Integer eventRevision;
    private Boolean confirmed;

    public static Map<Role, DatasetPermissions> getDatasetPermissions() {
        Map<Role, DatasetPermissions> datasetPermissions = new HashMap<>();
        datasetPermissions.put(Role.SYSTEM, FullPermissions.INSTANCE);
        datasetPermissions.put(Role.ADMIN, QueryDeletePermissions.INSTANCE);
        datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
        return datasetPermissions;
    }

    public LabelEventRecord() {
    }

    /**
     * Dereferences the event id and label address, so a LabelEvent with either of them null throws
     * NullPointerException here.
     */
    public LabelEventRecord(LabelEvent labelEvent) {
        setEventId(labelEvent.getEventId().toString());
        setLabel(labelEvent.getLabelAddress().getHardwareAddress());
        setReceivedTime(labelEvent.getReceivedTime());
        setEventType(labelEvent.getEventType());
        setEventData(labelEvent.getEventData());
        setEventRevision(labelEvent.getRevision());
        setConfirmed(labelEvent.isConfirmed());
    }

    /**
     * Rebuilds a LabelEvent from stored columns; UUID.fromString throws IllegalArgumentException
     * if eventId is not a valid UUID string.
     */
    public static LabelEvent toLabelEvent(LabelEventRecord labelEventRecord) {
        return new LabelEvent(UUID.fromString(labelEventRecord.getEventId()), Address.fromId(labelEventRecord.getLabel()),
                labelEventRecord.getReceivedTime(), labelEventRecord.getEventType(), labelEventRecord.getEventData(),
                labelEventRecord.getEventRevision(), labelEventRecord.getConfirmed());
    }

    /**
     * The unique constraint allows at most one row per event id.
     */
    @Column(name = EVENT_ID, nullable = false, unique = true)
    @Serialize(archive = true)
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Column(name = LABEL)
    public Long getLabel() {
        return label;
    }

    public void setLabel(Long label) {
        this.label = label;
    }

    @Column(name = RECEIVED_TIME)
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    @Serialize(archive = true)
    public DateTime getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(DateTime receivedTime) {
        this.receivedTime = receivedTime;
    }

    @Column(name = EVENT_TYPE)
    @Serialize(archive = true)
    public Integer getEventType() {
        return eventType;
    }

    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    @Column(name = EVENT_DATA)
    @Serialize(archive = true)
    public Integer getEventData() {
        return eventData;
    }

    public void setEventData(Integer eventData) {
        this.eventData = eventData;
    }

    @Column(name = EVENT_REVISION)
    @Serialize(archive = true)
    public Integer getEventRevision() {
        return eventRevision;
    }

    public void setEventRevision(Integer eventRevision) {
        this.eventRevision = eventRevision;
    }

    @Column(name = CONFIRMED)
    @Serialize(archive = true)
    public Boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(Boolean confirmed) {
        this.confirmed = confirmed;
    }

    @Override
    @Transient
    public LabelId getLabelId() {
        // A new LabelId is built from the stored number on every call; nothing is cached.
        return new LabelId(label);
    }

    @Override
    @Transient
    @Serialize(archive = true)
    public String getLabelIdString() {
        // The string form comes from LabelId, so its format is defined there.
        return getLabelId().getLabelIdString();
    }

    /**
     * Overwrites every field, including the event id, using the same mapping as the constructor,
     * so the two must change together.
     */
    public void updateWith(LabelEvent labelEvent) {
        setEventId(labelEvent.getEventId().toString());
        setLabel(labelEvent.getLabelAddress().getHardwareAddress());
        setReceivedTime(labelEvent.getReceivedTime());
        setEventType(labelEvent.getEventType());
        setEventData(labelEvent.getEventData());
        setEventRevision(labelEvent.getRevision());
        setConfirmed(labelEvent.isConfirmed());
    }

}
