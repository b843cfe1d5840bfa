/*
 * An immutable snapshot of what is known about one label as seen from one access point. It records
 * the wakeup count, the ping times, and the state the label last reported. processPing,
 * markKeyUnset and schedulePingRequest never change the object; each returns a new instance, so
 * holders must keep the returned value. Two snapshots are equal only when both the label address
 * and the wakeup count match, while hashing and ordering use the address alone.
 */
package at.draverel.esl.type;

import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.Ping;
import at.draverel.toolkit.Version;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class WakeupStatistic implements Comparable<WakeupStatistic> {
	private final Address labelAddress;
	private final int accessPointId;
	private final long wakeupCount;
	private final DateTime lastPingRequestTime;
	private final DateTime lastPingReplyTime;
	private final Version firmwareVersion;
	private final SyncQuality syncQuality;
	private final PowerStatus powerStatus;
	private final boolean keyUnset;
	private final boolean keysNotProgrammed;
	private final Page currentPage;
	private final LabelErrors labelErrors;
	private final Integer lastRssi;
	private final Integer lastLqi;

	/**
	 * Starting state before any ping: count 0, all times null, power UNKNOWN, both key flags true.
	 * So canReceiveKey() is false until a ping reports that keys are programmed.
	 */
	public WakeupStatistic(final Address labelAddress, final int accessPointId) {
		this(labelAddress, accessPointId, 0L, null, null, null, null, PowerStatus.UNKNOWN, true, true, null, null, null, null);
	}

	public WakeupStatistic(final Address labelAddress, final int accessPointId, long wakeupCount, DateTime lastPingRequestTime, final DateTime lastPingReplyTime, Version firmwareVersion, SyncQuality syncQuality, PowerStatus powerStatus, boolean keyUnset, boolean keysNotProgrammed, Page currentPage, LabelErrors labelErrors, Integer lastRssi, Integer lastLqi) {
		this.labelAddress = labelAddress;
		this.accessPointId = accessPointId;
		this.wakeupCount = wakeupCount;
		this.lastPingRequestTime = lastPingRequestTime;
		this.lastPingReplyTime = lastPingReplyTime;
		this.firmwareVersion = firmwareVersion;
		this.syncQuality = syncQuality;
		this.powerStatus = powerStatus;
		this.keyUnset = keyUnset;
		this.keysNotProgrammed = keysNotProgrammed;
		this.currentPage = currentPage;
		this.labelErrors = labelErrors;
		this.lastRssi = lastRssi;
		this.lastLqi = lastLqi;
	}

	/**
	 * Copies every label-reported field from the ping and adds one to the wakeup count. The ping's
	 * time is stored as both the request time and the reply time. The label address and access
	 * point id carry over unchanged, and rssi and lqi are boxed into the new snapshot.
	 */
	public WakeupStatistic processPing(final Ping ping, final int rssi, final int lqi) {
		DateTime pingReplyTime = ping.getTime();
		Version firmwareVersion = ping.getFirmwareVersion();
		SyncQuality syncQuality = ping.getSyncQuality();
		PowerStatus powerStatus = ping.getPowerStatus();
		boolean keyUnset = ping.isKeyUnset();
		boolean keysNotProgrammed = ping.areKeysNotProgrammed();
		Page currentPage = ping.getCurrentPage();
		LabelErrors labelErrors = ping.getLabelErrors();
		return new WakeupStatistic(this.labelAddress, this.accessPointId, this.wakeupCount + 1, pingReplyTime, pingReplyTime, firmwareVersion, syncQuality, powerStatus, keyUnset, keysNotProgrammed, currentPage, labelErrors, rssi, lqi);
	}

	/**
	 * Also adds one to the count and sets the reply time to unsetTime. It keeps the last request
	 * time and all other reported fields, changing only the key-unset flag.
	 */
	public WakeupStatistic markKeyUnset(final boolean unset, final DateTime unsetTime) {
		return new WakeupStatistic(this.labelAddress, this.accessPointId, this.wakeupCount + 1, this.lastPingRequestTime, unsetTime, this.firmwareVersion, this.syncQuality, this.powerStatus, unset, this.keysNotProgrammed, this.currentPage, this.labelErrors, this.lastRssi, this.lastLqi);
	}

	/**
	 * Only the request time changes. Because the count stays the same, the result is equal to this
	 * snapshot under equals().
	 */
	public WakeupStatistic schedulePingRequest(final DateTime time) {
		return new WakeupStatistic(this.getLabelAddress(), this.getAccessPointId(), this.getWakeupCount(), time, this.getLastPingReplyTime(), this.getFirmwareVersion(), this.getSyncQuality(), this.getPowerStatus(), this.isKeyUnset(), this.areKeysNotProgrammed(), this.getCurrentPage(), this.getLabelErrors(), this.getLastRssi(), this.getLastLqi());
	}

	public Address getLabelAddress() {
		return this.labelAddress;
	}

	public int getAccessPointId() {
		return this.accessPointId;
	}

	public long getWakeupCount() {
		return this.wakeupCount;
	}

	public DateTime getLastPingRequestTime() {
		return this.lastPingRequestTime;
	}

	public DateTime getLastPingReplyTime() {
		return this.lastPingReplyTime;
	}

	public Version getFirmwareVersion() {
		return this.firmwareVersion;
	}

	public SyncQuality getSyncQuality() {
		return this.syncQuality;
	}

	public PowerStatus getPowerStatus() {
		return this.powerStatus;
	}

	public boolean isKeyUnset() {
		return this.keyUnset;
	}

	public boolean areKeysNotProgrammed() {
		return this.keysNotProgrammed;
	}

	/**
	 * True only when the key is unset but keys have been programmed. For example, keyUnset=true
	 * with keysNotProgrammed=false gives true, and the initial true/true gives false.
	 */
	public boolean canReceiveKey() {
		return this.keyUnset && !this.keysNotProgrammed;
	}

	public Page getCurrentPage() {
		return this.currentPage;
	}

	public LabelErrors getLabelErrors() {
		return this.labelErrors;
	}

	/**
	 * A snapshot with no LabelErrors counts as having no errors.
	 */
	public boolean hasErrors() {
		return this.labelErrors != null ? this.labelErrors.hasErrors() : false;
	}

	public Integer getLastRssi() {
		return lastRssi;
	}

	public Integer getLastLqi() {
		return lastLqi;
	}

	/**
	 * Counts whole minutes from the last request to now. The result is negative if now is earlier.
	 */
	public Minutes getMinutesSinceLastPingRequest(final DateTime now) {
		return Minutes.minutesBetween(this.lastPingRequestTime, now);
	}

	public Minutes getMinutesSinceLastPingReply(final DateTime now) {
		return Minutes.minutesBetween(this.lastPingReplyTime, now);
	}

	/**
	 * Orders by label address only. Two snapshots of the same label with different counts compare
	 * as 0 even though equals() is false, so sorted sets keep just one of them.
	 */
	@Override
	public int compareTo(final WakeupStatistic other) {
		return this.labelAddress.compareTo(other.getLabelAddress());
	}

	/**
	 * Uses only the address, so snapshots that are equal (same address and count) always share a
	 * hash.
	 */
	@Override
	public int hashCode() {
		return this.labelAddress.hashCode();
	}

	@Override
	public boolean equals(final Object object) {
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		if (!(object instanceof WakeupStatistic)) {
			return false;
		}
		WakeupStatistic other = (WakeupStatistic) object;
		if (!this.labelAddress.equals(other.labelAddress)) {
			return false;
		}
		// The count separates successive snapshots of the same label, for example before and after
		// processPing.
		if (this.wakeupCount != other.wakeupCount) {
			return false;
		}
		return true;
	}
}
