/*
 * Holds the current state of one electronic shelf label: its id, PIN, tags, radio readings,
 * firmware, power, security and connection status, and the UpdateInfo of its latest update task.
 * Getters carrying @Serialize and @Displayable mark which values are serialized and shown, and in
 * what column order and width. The UpdateRecord methods read through to updateInfo, and
 * setUpdateInfo also moves lastRefreshTime forward. Equality, hashing and ordering use only the
 * label id, so a collection holds one entry per label. Static helpers turn collections into id or
 * registration lists and give the per-role dataset permissions.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryInsertDeletePermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.battery.CalculatedPowerStatus;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.DefaultLabelTypeMapping;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SecurityStatus;
import at.draverel.esl.core.Status;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Editable;
import at.draverel.esl.persistence.annotation.IncludeDisplayables;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.annotation.UserType;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.type.LabelErrors;
import at.draverel.esl.type.ProtocolId;
import at.draverel.esl.type.UpdateInfo;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.authentication.Role;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.joda.time.DateTime;

public class LabelInfo extends BaseRecord implements LabelIdRecord, UpdateRecord, Comparable<LabelInfo> {

	/**
	 * Builds a new HashMap on each call, so a caller may change the returned map without affecting
	 * any other caller.
	 */
	public static Map<Role, DatasetPermissions> getDatasetPermissions() {
		Map<Role, DatasetPermissions> datasetPermissions = new HashMap<>();
		datasetPermissions.put(Role.SYSTEM, FullPermissions.INSTANCE);
		datasetPermissions.put(Role.ADMIN, QueryInsertDeletePermissions.INSTANCE);
		datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
		datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
		datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
		return datasetPermissions;
	}

	/**
	 * Collections2.transform only gives a lazy view; Lists.newArrayList copies it at once, so each
	 * LabelInfo is converted exactly once and the result does not follow later changes to
	 * collection. The order matches the collection's iteration order.
	 */
	public static List<LabelId> toLabelIdList(Collection<LabelInfo> collection) {
		return Lists.newArrayList(Collections2.transform(collection, new Function<LabelInfo, LabelId>() {
			@Override
			public LabelId apply(LabelInfo labelInfo) {
				return labelInfo.toLabelId();
			}
		}));
	}

	/**
	 * Converted the same way as toLabelIdList; a label without a PIN yields a registration whose
	 * PIN is null, as getPin returns.
	 */
	public static List<LabelRegistration> toLabelRegistrationList(Collection<LabelInfo> collection) {
		return Lists.newArrayList(Collections2.transform(collection, new Function<LabelInfo, LabelRegistration>() {
			@Override
			public LabelRegistration apply(LabelInfo labelInfo) {
				return labelInfo.toLabelRegistration();
			}
		}));
	}

	/**
	 * The raw numeric label id. getId and setId use this same field, and equals, hashCode and
	 * compareTo key on it alone, so it must be non-null before any of those are called.
	 */
	private Long label;
	/**
	 * The PIN in its Long form; null means the label has no PIN, which is what hasPin tests.
	 */
	private Long pinCode;
	private String type;
	/**
	 * The TreeSet keeps tags sorted and free of duplicates. The field is never reassigned; setTags
	 * and addTags change its contents instead.
	 */
	private Set<String> tags = new TreeSet<>();
	private DateTime wakeupTime;
	private Version firmwareVersion;
	private SecurityStatus securityStatus;
	private PowerStatus powerStatus;
	/**
	 * The power status the label itself last reported; powerStatus shows the classified one when
	 * battery classification is on.
	 */
	private PowerStatus internalPowerStatus;
	/**
	 * Set up front so getCalculatedPowerStatus does not return null unless a caller sets null;
	 * LabelInfoHistoryRecord reads it without a null check.
	 */
	private CalculatedPowerStatus calculatedPowerStatus = new CalculatedPowerStatus();
	private SyncQuality syncQuality;
	private ProtocolId protocolId;
	private LabelErrors labelErrors;
	private Page currentPage;
	private Integer rssi;
	private Integer lqi;
	private Integer accessPointId;
	private ConnectionStatus connectionStatus;
	private UpdateInfo updateInfo;
	private DateTime lastRefreshTime;
	private UpdateImage lastShownImage;
	private DateTime lastPersistTime;

	/**
	 * Leaves label, type and securityStatus null; label must be set before equality or ordering is
	 * used, and securityStatus before isEncrypted.
	 */
	public LabelInfo() {
		connectionStatus = ConnectionStatus.OFFLINE;
		updateInfo = new UpdateInfo();
	}

	/**
	 * label and tags must be non-null because both are dereferenced; pinCode may be null and then
	 * means no PIN. The type name is looked up from the default mapping for this label id.
	 */
	public LabelInfo(LabelId label, Pin pinCode, Set<String> tags) {
		this.label = label.getId();
		this.pinCode = pinCode != null ? pinCode.toLong() : null;
		this.tags.addAll(tags);
		type = DefaultLabelTypeMapping.getType(this.label).getName();
		securityStatus = SecurityStatus.UNKNOWN;
		connectionStatus = ConnectionStatus.OFFLINE;
		updateInfo = new UpdateInfo();
	}

	@Editable
	@Displayable(name = "Label ID", width = 3, order = 1)
	@Serialize
	@UserType(LabelId.class)
	public Long getLabel() {
		return label;
	}

	public void setLabel(Long label) {
		this.label = label;
	}

	@Serialize
	public Long getPinCode() {
		return pinCode;
	}

	public void setPinCode(Long pinCode) {
		this.pinCode = pinCode;
	}

	@Displayable(name = "Type", width = 1, filter = false, order = 2)
	@Serialize
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Displayable(name = "Tags", width = 3, order = 3)
	@Serialize(collectionType = String.class)
	public Set<String> getTags() {
		return tags;
	}

	/**
	 * Copies into the existing TreeSet rather than keeping the caller's set, so sorting holds and
	 * later changes to the argument do not show up here. A null argument throws.
	 */
	public void setTags(Set<String> tags) {
		this.tags.clear();
		this.tags.addAll(tags);
	}

	/**
	 * Merges into the current tags; tags already present are kept once.
	 */
	public void addTags(Set<String> tags) {
		this.tags.addAll(tags);
	}

	@Displayable(name = "Last Seen", width = 3, filter = false, order = 4)
	@Serialize
	public DateTime getWakeupTime() {
		return wakeupTime;
	}

	public void setWakeupTime(DateTime wakeupTime) {
		this.wakeupTime = wakeupTime;
	}

	@Displayable(name = "Power", width = 1, filter = true, order = 5)
	@Serialize
	public PowerStatus getPowerStatus() {
		return powerStatus;
	}

	public void setPowerStatus(PowerStatus powerStatus) {
		this.powerStatus = powerStatus;
	}

	public PowerStatus getInternalPowerStatus() {
		return internalPowerStatus;
	}

	public void setInternalPowerStatus(PowerStatus internalPowerStatus) {
		this.internalPowerStatus = internalPowerStatus;
	}

	/**
	 * The result of the battery classification; never null, without a timestamp until the label
	 * was classified.
	 */
	public CalculatedPowerStatus getCalculatedPowerStatus() {
		return calculatedPowerStatus;
	}

	public void setCalculatedPowerStatus(CalculatedPowerStatus calculatedPowerStatus) {
		this.calculatedPowerStatus = calculatedPowerStatus;
	}

	@Displayable(name = "RSSI", width = 1, filter = false, order = 20)
	@Serialize
	public Integer getRssi() {
		return rssi;
	}

	public void setRssi(Integer rssi) {
		this.rssi = rssi;
	}

	@Displayable(name = "LQI", width = 1, filter = false, order = 21)
	@Serialize
	public Integer getLqi() {
		return lqi;
	}

	public void setLqi(Integer lqi) {
		this.lqi = lqi;
	}

	@Displayable(name = "Firmware", width = 1, filter = false, order = 22)
	@Serialize
	public Version getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(Version firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	@Displayable(name = "Encryption", width = 1, filter = false, order = 23)
	@Serialize
	public SecurityStatus getSecurityStatus() {
		return securityStatus;
	}

	public void setSecurityStatus(SecurityStatus secure) {
		this.securityStatus = secure;
	}

	/**
	 * Reads through to securityStatus and throws if it is still null.
	 */
	public boolean isEncrypted() {
		return securityStatus.isEncrypted();
	}

	@Displayable(name = "Sync-Quality", width = 1, filter = false, order = 24)
	@Serialize
	public SyncQuality getSyncQuality() {
		return syncQuality;
	}

	public void setSyncQuality(SyncQuality syncQuality) {
		this.syncQuality = syncQuality;
	}

	/**
	 * The protocol of the label's last wakeup; null before the first one.
	 */
	public ProtocolId getProtocolId() {
		return protocolId;
	}

	public void setProtocolId(ProtocolId protocolId) {
		this.protocolId = protocolId;
	}

	@Displayable(name = "Label Error", width = 1, filter = false, order = 25)
	@Serialize
	public LabelErrors getLabelErrors() {
		return labelErrors;
	}

	public void setLabelErrors(LabelErrors labelErrors) {
		this.labelErrors = labelErrors;
	}

	@Serialize
	public Page getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(Page currentPage) {
		this.currentPage = currentPage;
	}

	@Displayable(name = "AP ID", width = 1, filter = true, order = 26)
	@Serialize
	public Integer getAccessPointId() {
		return accessPointId;
	}

	public void setAccessPointId(Integer accessPointId) {
		this.accessPointId = accessPointId;
	}

	@Displayable(name = "Label Status", width = 2, filter = true, order = 90)
	@Serialize
	public ConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	public void setConnectionStatus(ConnectionStatus connectionStatusDb) {
		this.connectionStatus = connectionStatusDb;
	}

	/**
	 * Reads through to connectionStatus, which both constructors set to OFFLINE.
	 */
	public boolean isOnline() {
		return connectionStatus.isOnline();
	}

	@IncludeDisplayables
	@Serialize(recursive = true)
	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	/**
	 * The argument must be non-null, because updateLastRefreshTime reads its task type, status and
	 * time.
	 */
	public void setUpdateInfo(UpdateInfo updateInfo) {
		this.updateInfo = updateInfo;
		updateLastRefreshTime(updateInfo);
	}

	public LabelId toLabelId() {
		return new LabelId(label);
	}

	public LabelRegistration toLabelRegistration() {
		return new LabelRegistration(new LabelId(label), getPin(), tags);
	}

	public Address toAddress() {
		return Address.fromId(label);
	}

	/**
	 * An alias of getLabel and setLabel over the same field.
	 */
	@Serialize
	public Long getId() {
		return label;
	}

	public void setId(Long id) {
		label = id;
	}

	public String getIdentifier() {
		return toLabelId().getLabelIdString();
	}

	public String getName() {
		return toLabelId().toString();
	}

	@Override
	public LabelId getLabelId() {
		return toLabelId();
	}

	/**
	 * Builds a new Pin from the stored Long on each call; null when there is no PIN.
	 */
	public Pin getPin() {
		return pinCode != null ? Pin.fromLong(pinCode) : null;
	}

	/**
	 * pin must be non-null; removePin is the way to clear it.
	 */
	public void setPin(Pin pin) {
		this.pinCode = pin.toLong();
	}

	public boolean hasPin() {
		return pinCode != null;
	}

	public void removePin() {
		this.pinCode = null;
	}

	@Serialize
	@Override
	public String getLabelIdString() {
		return getLabelId().getLabelIdString();
	}

	/**
	 * The task id, type and status below, together with page, error code and update time, are all
	 * read from updateInfo and are null while it is null.
	 */
	@Override
	public UUID getTaskId() {
		return updateInfo != null ? updateInfo.getTaskId() : null;
	}

	@Override
	public TaskType getTaskType() {
		return updateInfo != null ? updateInfo.getTaskType() : null;
	}

	@Override
	public Status getStatus() {
		return updateInfo != null ? updateInfo.getStatus() : null;
	}

	public Integer getPage() {
		return updateInfo != null ? updateInfo.getPage() : null;
	}

	public Integer getUpdateErrorCode() {
		return updateInfo != null ? updateInfo.getErrorCode() : null;
	}

	public DateTime getLastUpdateTime() {
		return updateInfo != null ? updateInfo.getUpdatedAt() : null;
	}

	/**
	 * The label info changes when the label wakes up and when an update of it finishes, so the
	 * later of the two times is when it was last modified; null if neither happened yet.
	 */
	public DateTime getLastModifiedTime() {
		// With a wakeup at 10:00 and an update at 10:05 the result is 10:05; with no update time
		// it is the wakeup time; with no wakeup it is the update time, possibly null. When both
		// times are equal the wakeup time is returned, which is the same instant.
		DateTime lastUpdateTime = getLastUpdateTime();
		if (wakeupTime == null || (lastUpdateTime != null && lastUpdateTime.isAfter(wakeupTime))) {
			return lastUpdateTime;
		}
		return wakeupTime;
	}

	@Serialize
	public DateTime getLastRefreshTime() {
		return lastRefreshTime;
	}

	public void setLastRefreshTime(DateTime lastRefreshTime) {
		this.lastRefreshTime = lastRefreshTime;
	}

	public UpdateImage getLastShownImage() {
		return lastShownImage;
	}

	public void setLastShownImage(UpdateImage updateImage) {
		lastShownImage = updateImage;
	}

	/**
	 * The first update info sets lastRefreshTime unconditionally, even if it failed or was not a
	 * display update. After that, only a successful display update newer than the stored time
	 * moves it, so it never goes back: stored 09:00, a successful display update at 10:00 gives
	 * 10:00, and a failed one at 11:00 leaves 10:00.
	 */
	private void updateLastRefreshTime(UpdateInfo updateInfo) {
		if (lastRefreshTime == null
				|| (updateInfo.getTaskType().isDisplayUpdate() && updateInfo.getStatus().isSuccessful()
						&& lastRefreshTime.isBefore(updateInfo.getUpdatedAt()))) {
			lastRefreshTime = updateInfo.getUpdatedAt();
		}
	}

	@Override
	public String toString() {
		return getIdentifier();
	}

	/**
	 * Orders by label id alone, consistent with equals; throws if either label is null.
	 */
	@Override
	public int compareTo(LabelInfo other) {
		return label.compareTo(other.label);
	}

	@Override
	public int hashCode() {
		return label.hashCode();
	}

	/**
	 * Two infos for the same label are equal even if their other state differs.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (other instanceof LabelInfo) {
			return label.equals(((LabelInfo) other).label);
		}

		return false;
	}

	public DateTime getLastPersistTime() {
		return lastPersistTime;
	}

	public void setLastPersistTime(DateTime lastPersistTime) {
		this.lastPersistTime = lastPersistTime;
	}

}
