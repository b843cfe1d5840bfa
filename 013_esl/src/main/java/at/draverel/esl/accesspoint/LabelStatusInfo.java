/*
 * Holds an immutable per-label snapshot: pending-operation flags, times of the last ping request,
 * join request, set-key and join commit, the wakeup statistic and the firmware-derived features.
 * Each transition method returns a new instance that copies every field and changes only those the
 * transition concerns. The original is left untouched, so a caller must store the returned object
 * to keep the change; LabelStatusStorage does this under its lock. The elapsed-time queries report
 * whole minutes, or Minutes.MAX_VALUE for an event that has no recorded time.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.type.ProtocolId;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.Ping;
import at.draverel.esl.wireless.RxMetrics;
import at.draverel.toolkit.log.ESLLogger;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class LabelStatusInfo {

    static ESLLogger logger = ESLLogger.getLogger(LabelStatusInfo.class);

    private final Address labelAddress;

    private final WakeupStatistic wakeupStatistic;

    private final LabelFeatures labelFeatures;

    private final boolean pingPending;
    private final boolean joinPending;
    private final boolean eventConfirmPending;
    private final boolean setKeyPending;

    private final DateTime lastPingRequestTime;
    private final DateTime lastJoinRequestTime;
    private final DateTime lastSetKeyTime;
    private final DateTime lastJoinCommitTime;

    /**
     * Starting state for a label not yet heard from: BASIC_PROTOCOL until a ping reports firmware,
     * all flags false and all times null, so every minutes-since query that reads a time field
     * returns Minutes.MAX_VALUE.
     */
    public LabelStatusInfo(Address labelAddress, int accessPointId) {
        this(labelAddress, new WakeupStatistic(labelAddress, accessPointId), LabelFeatures.BASIC_PROTOCOL, false, false, false, false, null, null, null, null);
    }

    /**
     * Takes every field by position; each transition method repeats this order, so adding a field
     * means updating all of them.
     */
    public LabelStatusInfo(Address labelAddress, WakeupStatistic wakeupStatistic, LabelFeatures labelFeatures, boolean pingPending, boolean joinPending,
                            boolean eventConfirmPending, boolean setKeyPending, DateTime lastPingRequestTime, DateTime lastJoinRequestTime, DateTime lastSetKeyTime,
                            DateTime lastJoinCommitTime) {
        this.labelAddress = labelAddress;
        this.wakeupStatistic = wakeupStatistic;
        this.labelFeatures = labelFeatures;
        this.pingPending = pingPending;
        this.joinPending = joinPending;
        this.eventConfirmPending = eventConfirmPending;
        this.setKeyPending = setKeyPending;
        this.lastPingRequestTime = lastPingRequestTime;
        this.lastJoinRequestTime = lastJoinRequestTime;
        this.lastSetKeyTime = lastSetKeyTime;
        this.lastJoinCommitTime = lastJoinCommitTime;
    }

    /**
     * Marks a ping pending and records the request time; features and statistic stay as they are
     * until processPing.
     */
    public LabelStatusInfo pingRequestScheduled(DateTime pingRequestTime) {
        return new LabelStatusInfo(labelAddress, wakeupStatistic, labelFeatures, true, joinPending,
                eventConfirmPending, setKeyPending, pingRequestTime,
                lastJoinRequestTime, lastSetKeyTime, lastJoinCommitTime);
    }

    public LabelStatusInfo processPing(Ping ping, RxMetrics rxMetrics, ProtocolId accessPointProtocol) {
        // The statistic folds in the ping's data and returns a new statistic; only the returned
        // one is kept.
        WakeupStatistic newWakeupStatistic = wakeupStatistic.processPing(ping, rxMetrics, accessPointProtocol);

        // Features are recomputed from every ping's reported firmware, so a label reporting a
        // lower version also gets the lower preset.
        LabelFeatures newLabelFeatures = LabelFeatures.forFirmwareVersion(ping.getFirmwareVersion());
        // The reference comparison works because forFirmwareVersion only hands out the shared
        // preset constants.
        if (logger.isDebugEnabled() && labelFeatures != newLabelFeatures) {
            logger.debug("Setting non-basic label features for label %s: %s", labelAddress, newLabelFeatures);
        }

        // A ping reply clears pingPending; the request time is kept, so
        // getMinutesSinceLastPingRequest still counts from it.
        return new LabelStatusInfo(labelAddress, newWakeupStatistic, newLabelFeatures,
                false, joinPending, eventConfirmPending, setKeyPending,
                lastPingRequestTime, lastJoinRequestTime, lastSetKeyTime, lastJoinCommitTime);
    }

    public LabelStatusInfo joinRequested(DateTime joinRequestTime) {
        return new LabelStatusInfo(labelAddress, wakeupStatistic, labelFeatures,
                pingPending, true, eventConfirmPending, setKeyPending,
                lastPingRequestTime, joinRequestTime, lastSetKeyTime, lastJoinCommitTime);
    }

    public LabelStatusInfo joinCommitted(DateTime joinCommitTime) {
        // Clears joinPending and stamps the commit time; the request time is kept.
        return new LabelStatusInfo(labelAddress, wakeupStatistic, labelFeatures,
                pingPending, false, eventConfirmPending, setKeyPending,
                lastPingRequestTime, lastJoinRequestTime, lastSetKeyTime, joinCommitTime);
    }

    public LabelStatusInfo pingFailed() {
        // Clears pingPending without touching the request time, so getMinutesSinceLastPingRequest
        // keeps counting from the failed request.
        return new LabelStatusInfo(labelAddress, wakeupStatistic, labelFeatures,
                false, joinPending, eventConfirmPending, setKeyPending,
                lastPingRequestTime, lastJoinRequestTime, lastSetKeyTime, lastJoinCommitTime);
    }

    public LabelStatusInfo joinFailed() {
        // Clears joinPending but keeps both join times, so a failed join leaves the last commit
        // time unchanged.
        return new LabelStatusInfo(labelAddress, wakeupStatistic, labelFeatures,
                pingPending, false, eventConfirmPending, setKeyPending,
                lastPingRequestTime, lastJoinRequestTime, lastSetKeyTime, lastJoinCommitTime);
    }

    public LabelStatusInfo eventReceived() {
        return new LabelStatusInfo(labelAddress, wakeupStatistic, labelFeatures,
                pingPending, joinPending, true, setKeyPending,
                lastPingRequestTime, lastJoinRequestTime, lastSetKeyTime, lastJoinCommitTime);
    }

    public LabelStatusInfo eventCommitted() {
        return new LabelStatusInfo(labelAddress, wakeupStatistic, labelFeatures,
                pingPending, joinPending, false, setKeyPending,
                lastPingRequestTime, lastJoinRequestTime, lastSetKeyTime, lastJoinCommitTime);
    }

    public LabelStatusInfo eventFailed() {
        // Same result as eventCommitted: success and failure both end the pending confirmation.
        return new LabelStatusInfo(labelAddress, wakeupStatistic, labelFeatures,
                pingPending, joinPending, false, setKeyPending,
                lastPingRequestTime, lastJoinRequestTime, lastSetKeyTime, lastJoinCommitTime);
    }

    public LabelStatusInfo setKeyScheduled() {
        // Records no time; lastSetKeyTime changes only when the key operation commits or fails.
        return new LabelStatusInfo(labelAddress, wakeupStatistic, labelFeatures,
                pingPending, joinPending, eventConfirmPending, true,
                lastPingRequestTime, lastJoinRequestTime, lastSetKeyTime, lastJoinCommitTime);
    }

    public LabelStatusInfo setKeyCommitted(DateTime setKeyCommitTime) {
        return new LabelStatusInfo(labelAddress, wakeupStatistic, labelFeatures,
                pingPending, joinPending, eventConfirmPending, false,
                lastPingRequestTime, lastJoinRequestTime, setKeyCommitTime, lastJoinCommitTime);
    }

    public LabelStatusInfo setKeyFailed(DateTime setKeyFailTime) {
        // The failure time goes into the same field as a commit time, so getMinutesSinceLastSetKey
        // counts from the last attempt whatever its outcome.
        return new LabelStatusInfo(labelAddress, wakeupStatistic, labelFeatures,
                pingPending, joinPending, eventConfirmPending, false,
                lastPingRequestTime, lastJoinRequestTime, setKeyFailTime, lastJoinCommitTime);
    }

    public LabelStatusInfo markKeyUnset(boolean keyUnset) {
        // The unset-key flag lives in the wakeup statistic, so the change is delegated and the new
        // statistic copied in.
        WakeupStatistic newWakeupStatistic = wakeupStatistic.markKeyUnset(keyUnset);

        return new LabelStatusInfo(labelAddress, newWakeupStatistic, labelFeatures,
                pingPending, joinPending, eventConfirmPending, setKeyPending,
                lastPingRequestTime, lastJoinRequestTime, lastSetKeyTime, lastJoinCommitTime);
    }

    public Address getLabelAddress() {
        return labelAddress;
    }

    public WakeupStatistic getWakeupStatistic() {
        return wakeupStatistic;
    }

    public LabelFeatures getLabelFeatures() {
        return labelFeatures;
    }

    public boolean isPingPending() {
        return pingPending;
    }

    public boolean isJoinPending() {
        return joinPending;
    }

    public boolean isEventConfirmPending() {
        return eventConfirmPending;
    }

    public boolean isSetKeyPending() {
        return setKeyPending;
    }

    public boolean useSecurity() {
        // True only when the preset supports security and the key is not marked unset;
        // BASIC_PROTOCOL, COMPRESSION_SUPPORTED and EXTENDED_PROTOCOL never qualify.
        return labelFeatures.isSecuritySupported() && !wakeupStatistic.isKeyUnset();
    }

    public boolean isKeyUnset() {
        return wakeupStatistic.isKeyUnset();
    }

    public Minutes getMinutesSinceLastPingRequest(DateTime now) {
        // Joda counts whole minutes, so 90 seconds gives 1, and a now earlier than the request
        // gives a negative count. A null time gives Minutes.MAX_VALUE, which compares greater than
        // any finite threshold.
        return lastPingRequestTime != null ? Minutes.minutesBetween(lastPingRequestTime, now) : Minutes.MAX_VALUE;
    }

    public Minutes getMinutesSinceLastPingReply(DateTime now) {
        return wakeupStatistic.getMinutesSinceLastPingReply(now);
    }

    public Minutes getMinutesSinceLastJoinRequest(DateTime now) {
        return lastJoinRequestTime != null ? Minutes.minutesBetween(lastJoinRequestTime, now) : Minutes.MAX_VALUE;
    }

    public Minutes getMinutesSinceLastJoinCommit(DateTime now) {
        // As with the other elapsed-time queries, MAX_VALUE means no join commit has been
        // recorded.
        return lastJoinCommitTime != null ? Minutes.minutesBetween(lastJoinCommitTime, now) : Minutes.MAX_VALUE;
    }

    public Minutes getMinutesSinceLastSetKey(DateTime now) {
        return lastSetKeyTime != null ? Minutes.minutesBetween(lastSetKeyTime, now) : Minutes.MAX_VALUE;
    }

    public boolean usePSKEncryption() {
        // LabelFeatures does not override equals, so this is an identity check. It holds only for
        // the IMPROVED_THROUGHPUT_PROTOCOL preset, which forFirmwareVersion returns from firmware
        // 3.1.2 upward.
        return labelFeatures.equals(LabelFeatures.IMPROVED_THROUGHPUT_PROTOCOL);
    }
}
