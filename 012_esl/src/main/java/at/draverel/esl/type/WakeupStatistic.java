/*
 * Records the latest wake-up state of one label as seen by one access point: ping time, firmware,
 * sync quality, power, key flags, shown page, error flags and radio metrics. Instances are
 * immutable; processPing and markKeyUnset each return a new snapshot built from this one, so
 * callers must keep the returned object. Hashing and ordering rest on the label address alone,
 * while equals also compares the wake-up count, so snapshots of the same label taken at different
 * counts are unequal.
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

public class WakeupStatistic implements Comparable<WakeupStatistic> {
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
    /**
     * Null until the first processPing, since the initial constructor passes null for both
     * metrics.
     */
    private final Integer lastRssi;
    private final Integer lastLqi;

    /**
     * Starting state before any ping: count 0, no reply time, PowerStatus.UNKNOWN and both key
     * flags true, so canReceiveKey is false and getMinutesSinceLastPingReply reports
     * Minutes.MAX_VALUE.
     */
    public WakeupStatistic(Address labelAddress, int accessPointId) {
        this(labelAddress, accessPointId, 0, null, null, null, PowerStatus.UNKNOWN, true, true, null, null, null, null);
    }

    public WakeupStatistic(Address labelAddress, int accessPointId, long wakeupCount, DateTime pingReplyTime,
                           Version firmwareVersion, SyncQuality syncQuality, PowerStatus powerStatus,
                           boolean keyUnset, boolean keysNotProgrammed, Page currentPage,
                           LabelErrors labelErrors, Integer rssi, Integer lqi) {
        this.labelAddress = labelAddress;
        this.accessPointId = accessPointId;
        this.wakeupCount = wakeupCount;
        this.lastPingReplyTime = pingReplyTime;
        this.firmwareVersion = firmwareVersion;
        this.syncQuality = syncQuality;
        this.powerStatus = powerStatus;
        this.keyUnset = keyUnset;
        this.keysNotProgrammed = keysNotProgrammed;
        this.currentPage = currentPage;
        this.labelErrors = labelErrors;
        this.lastRssi = rssi;
        this.lastLqi = lqi;
    }

    /**
     * Every ping-derived field is replaced, even with null if the ping supplies none, and the
     * count rises by one; only the address and access point id carry over.
     */
    public WakeupStatistic processPing(Ping ping, RxMetrics rxMetrics) {
        DateTime pingReplyTime = ping.getTime();
        Version firmwareVersion = ping.getFirmwareVersion();
        SyncQuality syncQuality = ping.getSyncQuality();
        PowerStatus powerStatus = ping.getPowerStatus();
        boolean keyUnset = ping.isKeyUnset();
        boolean keysNotProgrammed = ping.areKeysNotProgrammed();
        Page currentPage = ping.getCurrentPage();
        LabelErrors labelErrors = ping.getLabelErrors();
        return new WakeupStatistic(this.labelAddress, this.accessPointId, this.wakeupCount + 1, pingReplyTime, firmwareVersion,
                syncQuality, powerStatus, keyUnset, keysNotProgrammed, currentPage, labelErrors, rxMetrics.getRssi(), rxMetrics.getLqi());
    }

    public WakeupStatistic markKeyUnset(boolean keyUnset) {
        // The count is bumped only once wake-ups have been seen: 0 stays 0 and 3 becomes 4, so the
        // result differs from this snapshot under equals except for a label that was never pinged.
        return new WakeupStatistic(this.labelAddress, this.accessPointId, this.wakeupCount > 0 ? this.wakeupCount + 1 : 0,
                this.lastPingReplyTime, this.firmwareVersion, this.syncQuality, this.powerStatus, keyUnset,
                this.keysNotProgrammed, this.currentPage, this.labelErrors, this.lastRssi, this.lastLqi);
    }

    public Address getLabelAddress() {
        return labelAddress;
    }

    public int getAccessPointId() {
        return accessPointId;
    }

    public long getWakeupCount() {
        return wakeupCount;
    }

    public DateTime getLastPingReplyTime() {
        return lastPingReplyTime;
    }

    public Version getFirmwareVersion() {
        // Never null; a snapshot without known firmware reports Version.UNDEFINED.
        return firmwareVersion == null ? Version.UNDEFINED : firmwareVersion;
    }

    public SyncQuality getSyncQuality() {
        return syncQuality;
    }

    public PowerStatus getPowerStatus() {
        return powerStatus;
    }

    public boolean isKeyUnset() {
        return keyUnset;
    }

    public boolean areKeysNotProgrammed() {
        return keysNotProgrammed;
    }

    public boolean canReceiveKey() {
        // True only when the label reports its key unset while keysNotProgrammed is false.
        return keyUnset && !keysNotProgrammed;
    }

    public Page getCurrentPage() {
        return currentPage;
    }

    public LabelErrors getLabelErrors() {
        return labelErrors;
    }

    public boolean hasErrors() {
        // A snapshot without error data counts as error-free.
        return labelErrors != null ? labelErrors.hasErrors() : false;
    }

    public Integer getLastRssi() {
        return lastRssi;
    }

    public Integer getLastLqi() {
        return lastLqi;
    }

    public Minutes getMinutesSinceLastPingReply(DateTime now) {
        // Joda counts whole minutes and goes negative if now precedes the reply; a never-pinged
        // label gets Minutes.MAX_VALUE, which exceeds any age threshold.
        return lastPingReplyTime != null ? Minutes.minutesBetween(lastPingReplyTime, now) : Minutes.MAX_VALUE;
    }

    @Override
    public int compareTo(WakeupStatistic other) {
        return labelAddress.compareTo(other.getLabelAddress());
    }

    @Override
    public int hashCode() {
        return labelAddress.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (!(object instanceof WakeupStatistic))
            return false;
        WakeupStatistic other = (WakeupStatistic) object;
        // The count takes part so that successive snapshots of one label compare unequal; hashCode
        // still uses only the address, which stays consistent because equal objects share an
        // address.
        if (!labelAddress.equals(other.labelAddress))
            return false;
        if (wakeupCount != other.wakeupCount)
            return false;
        return true;
    }
}
