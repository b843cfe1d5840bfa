/*
 * Immutable snapshot of what one label last reported when waking up through an access point, plus
 * a count of those wakeups. processPing and markKeyUnset never change the object; they return a
 * new snapshot, so whoever holds it must replace its reference. Ordering and hashing use only the
 * label address, while equals also compares the wakeup count. As a result, two snapshots of the
 * same label with different counts are unequal but share a hash and compare as 0. labelAddress
 * must be non-null, since compareTo, hashCode and equals dereference it.
 */
package at.draverel.esl.type;

import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.Ping;
import at.draverel.esl.wireless.RxMetrics;
import at.draverel.toolkit.Version;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class WakeupStatistic implements Comparable<WakeupStatistic>
{
    private final Address labelAddress;
    private final int accessPointId;
    private final long wakeupCount;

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

    private final ProtocolId protocolId;

    /**
     * Starting state before any ping: count 0, no ping data, PowerStatus.UNKNOWN, both key flags
     * true and ProtocolId.UNKNOWN. Because keysNotProgrammed is true, canReceiveKey returns false
     * here.
     */
    public WakeupStatistic(Address labelAddress, int accessPointId) {
        this(labelAddress,
                accessPointId,
                0,
                null,
                null,
                null,
                PowerStatus.UNKNOWN,
                true,
                true,
                null,
                null,
                null,
                null,
                ProtocolId.UNKNOWN);
    }

    /**
     * Stores every argument as given. The time, version, sync quality, page, errors and radio
     * metrics may be null, which the getters below either pass through or replace.
     */
    public WakeupStatistic(Address labelAddress,
                           int accessPointId,
                           long wakeupCount,
                           DateTime pingReplyTime,
                           Version firmwareVersion,
                           SyncQuality syncQuality,
                           PowerStatus powerStatus,
                           boolean isKeyUnset,
                           boolean keysNotProgrammed,
                           Page currentPage,
                           LabelErrors labelErrors,
                           Integer lastRssi,
                           Integer lastLqi,
                           final ProtocolId protocolId)
    {
        this.labelAddress = labelAddress;
        this.accessPointId = accessPointId;
        this.wakeupCount = wakeupCount;
        this.lastPingReplyTime = pingReplyTime;
        this.firmwareVersion = firmwareVersion;
        this.syncQuality = syncQuality;
        this.powerStatus = powerStatus;
        this.keyUnset = isKeyUnset;
        this.keysNotProgrammed = keysNotProgrammed;
        this.currentPage = currentPage;
        this.labelErrors = labelErrors;
        this.lastRssi = lastRssi;
        this.lastLqi = lastLqi;
        this.protocolId = protocolId;
    }

    /**
     * Copies every label-reported value from the ping, takes RSSI and LQI from the radio metrics,
     * and adds one to the count. The protocol comes from the argument rather than the ping.
     * Address and access point are carried over unchanged. rxMetrics is dereferenced, so it must
     * not be null.
     */
    public WakeupStatistic processPing(Ping ping, RxMetrics rxMetrics, final ProtocolId protocolId) {
        DateTime pingReplyTime = ping.getTime();
        Version firmwareVersion = ping.getFirmwareVersion();
        SyncQuality syncQuality = ping.getSyncQuality();
        PowerStatus powerStatus = ping.getPowerStatus();
        boolean keyUnset = ping.isKeyUnset();
        boolean keysNotProgrammed = ping.areKeysNotProgrammed();
        Page currentPage = ping.getCurrentPage();
        LabelErrors labelErrors = ping.getLabelErrors();

        return new WakeupStatistic(this.labelAddress,
                this.accessPointId,
                this.wakeupCount + 1,
                pingReplyTime,
                firmwareVersion,
                syncQuality,
                powerStatus,
                keyUnset,
                keysNotProgrammed,
                currentPage,
                labelErrors,
                Integer.valueOf(rxMetrics.getRssi()),
                Integer.valueOf(rxMetrics.getLqi()),
                protocolId);
    }

    public WakeupStatistic markKeyUnset(boolean isKeyUnset) {
        return new WakeupStatistic(this.labelAddress,
                this.accessPointId,
                this.wakeupCount > 0 ? this.wakeupCount + 1 : 0,
                this.lastPingReplyTime,
                this.firmwareVersion,
                this.syncQuality,
                this.powerStatus,
                isKeyUnset,
                this.keysNotProgrammed,
                this.currentPage,
                this.labelErrors,
                this.lastRssi,
                this.lastLqi,
                this.protocolId);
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

    public DateTime getLastPingReplyTime() {
        return this.lastPingReplyTime;
    }

    public Version getFirmwareVersion() {
        // Never returns null; a snapshot with no version reports Version.UNDEFINED.
        return this.firmwareVersion == null ? Version.UNDEFINED : this.firmwareVersion;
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

    public boolean canReceiveKey() {
        // True only when the key is unset but keys are programmed, so a fresh snapshot, where both
        // flags are true, cannot receive one.
        return this.keyUnset && !this.keysNotProgrammed;
    }

    public Page getCurrentPage() {
        return this.currentPage;
    }

    public LabelErrors getLabelErrors() {
        return this.labelErrors;
    }

    public boolean hasErrors() {
        // Missing error data counts as no errors.
        return this.labelErrors != null ? this.labelErrors.hasErrors() : false;
    }

    public Integer getLastRssi() {
        return this.lastRssi;
    }

    public Integer getLastLqi() {
        return this.lastLqi;
    }

    public Minutes getMinutesSinceLastPingReply(DateTime currentTime) {
        // With no ping yet, the result is Minutes.MAX_VALUE, so an age threshold treats the label
        // as the oldest possible. Otherwise whole minutes are counted: a ping at 10:00 checked at
        // 10:07:59 gives 7.
        return this.lastPingReplyTime != null ? Minutes.minutesBetween(this.lastPingReplyTime, currentTime) : Minutes.MAX_VALUE;
    }

    public ProtocolId getProtocolId() {
        return protocolId;
    }

    @Override
    public int compareTo(WakeupStatistic other) {
        // Orders by address alone, so a sorted collection keeps at most one snapshot per label
        // regardless of count.
        return this.labelAddress.compareTo(other.getLabelAddress());
    }

    @Override
    public int hashCode() {
        // Uses the address only, which stays consistent with equals because equal snapshots always
        // share an address.
        return this.labelAddress.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null) {
            return false;
        } else if (!(object instanceof WakeupStatistic)) {
            return false;
        } else {
            WakeupStatistic other = (WakeupStatistic)object;
            // Only address and wakeup count decide equality; every ping-derived field is ignored.
            if (!this.labelAddress.equals(other.labelAddress)) {
                return false;
            } else if (this.wakeupCount != other.wakeupCount) {
                return false;
            } else {
                return true;
            }
        }
    }

}
