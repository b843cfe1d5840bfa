/*
 * Persists one access-point update task as a JPA entity in table ESL_AP_UPDATE, holding the target
 * access point, update type, version, update hash, remaining retries, status and an optional
 * error. The mapping annotations sit on the getters, so each persisted value passes through its
 * getter and setter. Two values are stored in simpler forms than the API uses: the version as a
 * string and the error as an integer code. Transient helpers convert them back.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryDeletePermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.core.AccessPointUpdateStatus;
import at.draverel.esl.core.AccessPointUpdateType;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.annotation.UserType;
import at.draverel.esl.type.AccessPointUpdateError;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.authentication.Role;

import java.util.HashMap;
import java.util.Map;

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
@Table(name = "ESL_AP_UPDATE")
public class AccessPointUpdateRecord extends Record {

    private static final String AP_ID = "AP_ID";
    private static final String AP_VERSION = "AP_VERSION";
    private static final String UPDATE_HASH = "UPDATE_HASH";
    private static final String RETRIES_LEFT = "RETRIES_LEFT";
    private static final String ERROR_CODE = "ERROR_CODE";
    private static final String STATUS = "STATUS";
    private static final String UPDATE_TYPE = "UPDATE_TYPE";

    private Integer accessPointId;
    private AccessPointUpdateType updateType;
    private String accessPointVersion;
    private byte[] updateHash;
    private Integer retriesLeft;
    /**
     * Not a column itself: stored only as its integer code through getErrorCode and setErrorCode.
     */
    private AccessPointUpdateError updateError;
    private AccessPointUpdateStatus status;

    /**
     * Builds a new map on every call, so a caller can change it without affecting later callers.
     * SYSTEM gets full rights, ADMIN query and delete, USER and READONLY query only, and NONE
     * nothing.
     */
    public static Map<Role, DatasetPermissions> getDatasetPermissions()  {
        Map<Role, DatasetPermissions> datasetPermissions = new HashMap<>();
        datasetPermissions.put(Role.SYSTEM, FullPermissions.INSTANCE);
        datasetPermissions.put(Role.ADMIN, QueryDeletePermissions.INSTANCE);
        datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
        return datasetPermissions;
    }

    public AccessPointUpdateRecord() { }

    /**
     * The version is stored as its string form, and a null version becomes Version.UNDEFINED's
     * string, so this constructor never leaves the version column null. retriesLeft is a primitive
     * int, which is boxed here, so the non-null RETRIES_LEFT column always gets a value.
     */
    public AccessPointUpdateRecord(Integer accessPointId, AccessPointUpdateType updateType, Version accessPointVersion,
                                   byte[] updateHash, int retriesLeft, AccessPointUpdateStatus status) {
        this.accessPointId = accessPointId;
        this.updateType = updateType;
        this.accessPointVersion = accessPointVersion != null ? accessPointVersion.getVersionString() : Version.UNDEFINED.getVersionString();
        this.updateHash = updateHash;
        this.retriesLeft = retriesLeft;
        this.status = status;
    }

    @Column(name = AP_ID, nullable = false)
    @Displayable(name = "AP ID", width = 3, order = 1)
    @Serialize
    public Integer getAccessPointId() {
        return accessPointId;
    }

    public void setAccessPointId(Integer accessPointId) {
        this.accessPointId = accessPointId;
    }

    @Column(name = UPDATE_TYPE, nullable = false)
    @Enumerated(EnumType.STRING)
    @Displayable(name = "Update Type", width = 3, order = 4)
    @Serialize(archive = true)
    public AccessPointUpdateType getUpdateType() {
        return updateType;
    }

    public void setUpdateType(AccessPointUpdateType updateType) {
        this.updateType = updateType;
    }

    @Column(name = AP_VERSION, length = 16)
    @Displayable(name = "AP Version", width = 4, order = 3)
    @UserType(Version.class)
    @Serialize
    public String getAccessPointVersion() {
        return accessPointVersion;
    }

    public void setAccessPointVersion(String accessPointVersion) {
        this.accessPointVersion = accessPointVersion;
    }

    /**
     * Parses the stored string back into a Version. It returns null only when the string itself is
     * null, for example after setAccessPointVersion(null). An UNDEFINED string set by the
     * constructor is parsed like any other value.
     */
    @Transient
    public Version getVersion() {
        return accessPointVersion == null ? null : Version.fromString(accessPointVersion);
    }

    @Column(name = UPDATE_HASH, length = 64)
    @Displayable(name = "Update Hash", width = 4, order = 3)
    public byte[] getUpdateHash() {
        return updateHash;
    }

    public void setUpdateHash(byte[] updateHash) {
        this.updateHash = updateHash;
    }

    @Column(name = RETRIES_LEFT, nullable = false)
    @Index(name = "IDX_RETRIES_LEFTESL_AP_UPDATE")
    @Displayable(name = "Retries Left", width = 1, filter = false, order = 57)
    @Serialize
    public Integer getRetriesLeft() {
        return retriesLeft;
    }

    public void setRetriesLeft(Integer retriesLeft) {
        this.retriesLeft = retriesLeft;
    }

    /**
     * A persisted value derived from updateError, so the table holds the numeric code rather than
     * the enum. A missing error is written as a null column, which the nullable mapping allows.
     */
    @Column(name = ERROR_CODE, nullable = true)
    @Serialize
    public Integer getErrorCode() {
        return updateError != null ? updateError.getCode() : null;
    }

    /**
     * The reverse of getErrorCode, used when the code is read back. A null code clears the error,
     * and any other code is resolved through AccessPointUpdateError.valueOf.
     */
    public void setErrorCode(Integer errorCode) {
        updateError = errorCode != null ? AccessPointUpdateError.valueOf(errorCode) : null;
    }

    public void setUpdateError(AccessPointUpdateError updateError) {
        this.updateError = updateError;
    }

    @Transient
    @Displayable(name = "Update Error", width = 1, filter = false, order = 57)
    public AccessPointUpdateError getUpdateError() {
        return updateError;
    }

    @Column(name = STATUS, nullable = false)
    @Index(name = "IDX_STATUSESL_AP_UPDATE")
    @Enumerated(EnumType.STRING)
    @Displayable(name = "Task Status", width = 4, order = 50)
    @Serialize
    public AccessPointUpdateStatus getStatus() {
        return status;
    }

    public void setStatus(AccessPointUpdateStatus status) {
        this.status = status;
    }

    /**
     * Unboxes retriesLeft, so the field must already be set. The constructor and the non-null
     * column ensure this for normal records. Example: 3 gives true, and 0 gives false.
     */
    @Transient
    public boolean hasRetriesLeft() {
        return retriesLeft > 0;
    }
}
