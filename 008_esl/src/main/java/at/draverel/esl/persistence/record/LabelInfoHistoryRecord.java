/*
 * Hibernate entity for the table ESL_LABEL_INFO_HISTORY; each row is a snapshot of one LabelInfo,
 * taken by the copying constructor. Richer types are flattened into plain columns: the firmware
 * version as its string, the page as its index, label errors as their error code, sync quality as
 * its value, and the calculated power status split into a status and a timestamp. @UserType on a
 * getter names the richer type a flattened value came from. Getters carry the column mapping, with
 * column names held in constants. The permission map differs from LabelInfo's only for ADMIN.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryDeletePermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SecurityStatus;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.annotation.UserType;
import at.draverel.esl.type.LabelErrors;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.authentication.Role;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "ESL_LABEL_INFO_HISTORY")
public class LabelInfoHistoryRecord extends Record implements LabelIdRecord {

	private static final String LABEL_SERIAL = "LABEL_SERIAL";
	private static final String WAKEUP_TIME = "WAKEUP_TIME";
	private static final String LQI = "LQI";
	private static final String RSSI = "RSSI";
	private static final String POWER_STATUS = "POWER_STATUS";
	private static final String INTERNAL_POWER_STATUS = "INTERNAL_POWER_STATUS";
	private static final String CALCULATED_POWER_STATUS = "CALCULATED_POWER_STATUS";
	private static final String CALCULATED_POWER_STATUS_TIMESTAMP = "CALCULATED_POWER_STATUS_TIME";
	private static final String ACCESS_POINT_ID = "AP_ID";
	private static final String SYNC_QUALITY = "SYNC_QUALITY";
	private static final String LABEL_ERRORS = "LABEL_ERRORS";
	private static final String CURRENT_PAGE = "CURRENT_PAGE";
	private static final String SECURITY_STATUS = "SECURITY_STATUS";
	private static final String FIRMWARE_VERSION = "FIRMWARE_VERSION";
	private static final String CONNECTION_STATUS = "CONNECTION_STATUS";

	/**
	 * ADMIN may query and delete rows here but, unlike in LabelInfo, not insert them. A new map is
	 * built on each call.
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
	 * Unlike in LabelInfo, several fields hold flattened values: firmwareVersion is a version
	 * string, and currentPage, labelErrors and syncQuality are plain Integers.
	 */
	private Long label;
	private String firmwareVersion;
	private SecurityStatus securityStatus;
	private Integer currentPage;
	private PowerStatus powerStatus;
	private PowerStatus internalPowerStatus;
	private PowerStatus calculatedPowerStatus;
	private DateTime calculatedPowerStatusTimestamp;
	private Integer labelErrors;
	private Integer syncQuality;
	private Integer rssi;
	private Integer lqi;
	private Integer accessPointId;
	private DateTime wakeupTime;
	private ConnectionStatus connectionStatus;

	/**
	 * Leaves every field null; Hibernate fills them from the row.
	 */
	public LabelInfoHistoryRecord() {
		// Required by Hibernate
	}

	/**
	 * labelInfo must be non-null and so must its calculated power status, which is read without a
	 * null check. A null firmware version, page, error set or sync quality becomes a null column.
	 * Fields are assigned once here, so later setters on labelInfo do not change this record.
	 */
	public LabelInfoHistoryRecord(LabelInfo labelInfo) {
		this.label = labelInfo.getLabel();
		this.firmwareVersion = labelInfo.getFirmwareVersion() != null ? labelInfo.getFirmwareVersion().getVersionString()
				: null;
		this.securityStatus = labelInfo.getSecurityStatus();
		this.currentPage = labelInfo.getCurrentPage() != null ? labelInfo.getCurrentPage().getPageIndex() : null;
		this.powerStatus = labelInfo.getPowerStatus();
		this.internalPowerStatus = labelInfo.getInternalPowerStatus();
		this.calculatedPowerStatus = labelInfo.getCalculatedPowerStatus().getPowerStatus();
		this.calculatedPowerStatusTimestamp = labelInfo.getCalculatedPowerStatus().getTimestamp();
		this.labelErrors = labelInfo.getLabelErrors() != null ? labelInfo.getLabelErrors().getErrorCode() : null;
		this.syncQuality = labelInfo.getSyncQuality() != null ? labelInfo.getSyncQuality().getSyncQualityValue() : null;
		this.rssi = labelInfo.getRssi();
		this.lqi = labelInfo.getLqi();
		this.accessPointId = labelInfo.getAccessPointId();
		this.wakeupTime = labelInfo.getWakeupTime();
		this.connectionStatus = labelInfo.getConnectionStatus();
	}

	/**
	 * The column holds at most 8 characters of the version string.
	 */
	@Column(name = FIRMWARE_VERSION, length = 8)
	@Displayable(name = "Version", width = 4, order = 3)
	@Serialize(archive = true)
	@UserType(Version.class)
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	@Column(name = SECURITY_STATUS)
	@Displayable(name = "Security Status", width = 4, order = 3)
	@Serialize(archive = true)
	@UserType(SecurityStatus.class)
	public SecurityStatus getSecurityStatus() {
		return securityStatus;
	}

	public void setSecurityStatus(SecurityStatus securityStatus) {
		this.securityStatus = securityStatus;
	}

	@Column(name = CONNECTION_STATUS)
	@Displayable(name = "Connection Status", width = 4, order = 3)
	@Serialize(archive = true)
	@UserType(ConnectionStatus.class)
	public ConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	public void setConnectionStatus(ConnectionStatus connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	/**
	 * Stores the page index taken from the Page, not the Page itself; null when the label had no
	 * current page.
	 */
	@Column(name = CURRENT_PAGE, nullable = true)
	@Displayable(name = "Page", width = 1, filter = false, order = 5)
	@Serialize(archive = true)
	@UserType(Page.class)
	public Integer getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
	}

	@Column(name = LABEL_ERRORS)
	@Displayable(name = "Label Errors", width = 4, order = 3)
	@Serialize(archive = true)
	@UserType(LabelErrors.class)
	public Integer getLabelErrors() {
		return labelErrors;
	}

	public void setLabelErrors(Integer labelErrors) {
		this.labelErrors = labelErrors;
	}

	@Column(name = SYNC_QUALITY)
	@Displayable(name = "Sync Quality", width = 4, order = 3)
	@Serialize(archive = true)
	@UserType(SyncQuality.class)
	public Integer getSyncQuality() {
		return syncQuality;
	}

	public void setSyncQuality(Integer syncQuality) {
		this.syncQuality = syncQuality;
	}

	@Column(name = ACCESS_POINT_ID, nullable = true)
	@Displayable(name = "AP ID", width = 2, order = 53)
	@Serialize(archive = true)
	public Integer getAccessPointId() {
		return accessPointId;
	}

	public void setAccessPointId(Integer accessPointId) {
		this.accessPointId = accessPointId;
	}

	@Column(name = POWER_STATUS, nullable = true)
	@Displayable(name = "Power", width = 2, order = 54)
	@Serialize(archive = true)
	public PowerStatus getPowerStatus() {
		return powerStatus;
	}

	public void setPowerStatus(PowerStatus powerStatus) {
		this.powerStatus = powerStatus;
	}

	/**
	 * The power status the label reported itself, before battery classification.
	 */
	@Column(name = INTERNAL_POWER_STATUS, nullable = true)
	@Serialize(archive = true)
	public PowerStatus getInternalPowerStatus() {
		return internalPowerStatus;
	}

	public void setInternalPowerStatus(PowerStatus internalPowerStatus) {
		this.internalPowerStatus = internalPowerStatus;
	}

	@Column(name = CALCULATED_POWER_STATUS, nullable = true)
	@Serialize(archive = true)
	public PowerStatus getCalculatedPowerStatus() {
		return calculatedPowerStatus;
	}

	public void setCalculatedPowerStatus(PowerStatus calculatedPowerStatus) {
		this.calculatedPowerStatus = calculatedPowerStatus;
	}

	/**
	 * Joda DateTime needs this explicit Hibernate type mapping, as does the wakeup time below.
	 */
	@Column(name = CALCULATED_POWER_STATUS_TIMESTAMP, nullable = true)
	@Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
	@Serialize(archive = true)
	public DateTime getCalculatedPowerStatusTimestamp() {
		return calculatedPowerStatusTimestamp;
	}

	public void setCalculatedPowerStatusTimestamp(DateTime calculatedPowerStatusTimestamp) {
		this.calculatedPowerStatusTimestamp = calculatedPowerStatusTimestamp;
	}

	@Column(name = RSSI, nullable = true)
	@Displayable(name = "RSSI", width = 1, filter = false, order = 54)
	@Serialize(archive = true)
	public Integer getRssi() {
		return rssi;
	}

	public void setRssi(Integer rssi) {
		this.rssi = rssi;
	}

	@Column(name = LQI, nullable = true)
	@Displayable(name = "LQI", width = 1, filter = false, order = 55)
	@Serialize(archive = true)
	public Integer getLqi() {
		return lqi;
	}

	public void setLqi(Integer lqi) {
		this.lqi = lqi;
	}

	/**
	 * The wakeup time column is the only timestamp here that does not say nullable = true.
	 */
	@Column(name = WAKEUP_TIME)
	@Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
	@Displayable(name = "Wakeup Time", width = 4, order = 5)
	@Serialize(archive = true)
	@UserType(DateTime.class)
	public DateTime getWakeupTime() {
		return wakeupTime;
	}

	public void setWakeupTime(DateTime wakeupTime) {
		this.wakeupTime = wakeupTime;
	}

	public void setLabel(Long label) {
		this.label = label;
	}


	/**
	 * nullable = false: every history row must name its label, so setLabel must be called on a
	 * record built with the no-arg constructor before it is stored.
	 */
	@Column(name = LABEL_SERIAL, nullable = false)
	@Serialize(archive = true)
	@Displayable(name = "Label ID", width = 4, order = 1)
	@UserType(LabelId.class)
	public Long getLabel() {
		return label;
	}

	@Transient
	@Serialize
	@Override
	public String getLabelIdString() {
		return new LabelId(label).getLabelIdString();
	}

	@Transient
	@Override
	public LabelId getLabelId() {
		return new LabelId(label);
	}

}
