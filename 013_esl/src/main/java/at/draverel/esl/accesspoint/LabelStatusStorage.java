/*
 * Keeps the current LabelStatusInfo for each label seen by one access point, keyed by the label's
 * hardware address. getOrCreateLabelStatusInfo creates an entry on first use. Every other method
 * looks the entry up, applies one transition to the immutable snapshot and puts the result back.
 * All methods synchronize on the storage, so each read, transition and write happens as one step
 * and concurrent updates to one label cannot overwrite each other. A snapshot already handed to a
 * caller does not change after later updates.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.type.ProtocolId;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.Ping;
import at.draverel.esl.wireless.RxMetrics;

import gnu.trove.map.hash.TLongObjectHashMap;

import org.joda.time.DateTime;

public class LabelStatusStorage {

    /**
     * Passed to each new LabelStatusInfo, which hands it to the initial WakeupStatistic.
     */
    private final int accessPointId;
    /**
     * Trove map with primitive long keys, so two Address objects with the same hardware address
     * share one entry.
     */
    private final TLongObjectHashMap<LabelStatusInfo> labelStatusInfos = new TLongObjectHashMap<>();

    public LabelStatusStorage(int accessPointId) {
        this.accessPointId = accessPointId;
    }

    /**
     * Creates and stores a fresh BASIC_PROTOCOL state the first time an address is seen; later
     * calls return the stored snapshot, which includes transitions applied so far but not later
     * ones.
     */
    public synchronized LabelStatusInfo getOrCreateLabelStatusInfo(Address labelAddress) {
        LabelStatusInfo labelStatusInfo = labelStatusInfos.get(labelAddress.getHardwareAddress());
        if (labelStatusInfo == null) {
            labelStatusInfo = new LabelStatusInfo(labelAddress, accessPointId);
            labelStatusInfos.put(labelAddress.getHardwareAddress(), labelStatusInfo);
        }

        return labelStatusInfo;
    }

    public synchronized void pingRequestScheduled(Address labelAddress, DateTime pingRequestTime) {
        // The entry must already exist: Trove returns null for a missing key, and the next line
        // would then throw NullPointerException. Every update method below has the same
        // precondition that getOrCreateLabelStatusInfo ran first for the address.
        LabelStatusInfo labelStatusInfo = labelStatusInfos.get(labelAddress.getHardwareAddress());
        LabelStatusInfo newLabelStatusInfo = labelStatusInfo.pingRequestScheduled(pingRequestTime);
        // The write-back is required because the transition returns a new object and leaves the
        // stored one as it was.
        labelStatusInfos.put(labelAddress.getHardwareAddress(), newLabelStatusInfo);
    }

    /**
     * Returns the statistic from the updated state, so the caller sees the ping already folded in.
     */
    public synchronized WakeupStatistic processPing(Address labelAddress, Ping ping, RxMetrics rxMetrics, ProtocolId accessPointProtocol) {
        LabelStatusInfo labelStatusInfo = labelStatusInfos.get(labelAddress.getHardwareAddress());
        LabelStatusInfo newLabelStatusInfo = labelStatusInfo.processPing(ping, rxMetrics, accessPointProtocol);
        labelStatusInfos.put(labelAddress.getHardwareAddress(), newLabelStatusInfo);

        return newLabelStatusInfo.getWakeupStatistic();
    }

    public synchronized void joinRequested(Address labelAddress, DateTime joinRequestTime) {
        LabelStatusInfo labelStatusInfo = labelStatusInfos.get(labelAddress.getHardwareAddress());
        LabelStatusInfo newLabelStatusInfo = labelStatusInfo.joinRequested(joinRequestTime);
        labelStatusInfos.put(labelAddress.getHardwareAddress(), newLabelStatusInfo);
    }

    public synchronized void joinCommitted(Address labelAddress, DateTime joinCommitTime) {
        LabelStatusInfo labelStatusInfo = labelStatusInfos.get(labelAddress.getHardwareAddress());
        LabelStatusInfo newLabelStatusInfo = labelStatusInfo.joinCommitted(joinCommitTime);
        labelStatusInfos.put(labelAddress.getHardwareAddress(), newLabelStatusInfo);
    }

    public synchronized void joinFailed(Address labelAddress) {
        LabelStatusInfo labelStatusInfo = labelStatusInfos.get(labelAddress.getHardwareAddress());
        LabelStatusInfo newLabelStatusInfo = labelStatusInfo.joinFailed();
        labelStatusInfos.put(labelAddress.getHardwareAddress(), newLabelStatusInfo);
    }

    public synchronized void eventReceived(Address labelAddress) {
        LabelStatusInfo labelStatusInfo = labelStatusInfos.get(labelAddress.getHardwareAddress());
        LabelStatusInfo newLabelStatusInfo = labelStatusInfo.eventReceived();
        labelStatusInfos.put(labelAddress.getHardwareAddress(), newLabelStatusInfo);
    }

    public synchronized void eventCommitted(Address labelAddress) {
        LabelStatusInfo labelStatusInfo = labelStatusInfos.get(labelAddress.getHardwareAddress());
        LabelStatusInfo newLabelStatusInfo = labelStatusInfo.eventCommitted();
        labelStatusInfos.put(labelAddress.getHardwareAddress(), newLabelStatusInfo);
    }

    public synchronized void eventFailed(Address labelAddress) {
        LabelStatusInfo labelStatusInfo = labelStatusInfos.get(labelAddress.getHardwareAddress());
        LabelStatusInfo newLabelStatusInfo = labelStatusInfo.eventFailed();
        labelStatusInfos.put(labelAddress.getHardwareAddress(), newLabelStatusInfo);
    }

    public synchronized void setKeyScheduled(Address labelAddress) {
        LabelStatusInfo labelStatusInfo = labelStatusInfos.get(labelAddress.getHardwareAddress());
        LabelStatusInfo newLabelStatusInfo = labelStatusInfo.setKeyScheduled();
        labelStatusInfos.put(labelAddress.getHardwareAddress(), newLabelStatusInfo);
    }

    /**
     * The commit time and, in setKeyFailed, the failure time both become the label's last set-key
     * time.
     */
    public synchronized void setKeyCommitted(Address labelAddress, DateTime setKeyCommitTime) {
        LabelStatusInfo labelStatusInfo = labelStatusInfos.get(labelAddress.getHardwareAddress());
        LabelStatusInfo newLabelStatusInfo = labelStatusInfo.setKeyCommitted(setKeyCommitTime);
        labelStatusInfos.put(labelAddress.getHardwareAddress(), newLabelStatusInfo);
    }

    public synchronized void setKeyFailed(Address labelAddress, DateTime setKeyFailTime) {
        LabelStatusInfo labelStatusInfo = labelStatusInfos.get(labelAddress.getHardwareAddress());
        LabelStatusInfo newLabelStatusInfo = labelStatusInfo.setKeyFailed(setKeyFailTime);
        labelStatusInfos.put(labelAddress.getHardwareAddress(), newLabelStatusInfo);
    }

    /**
     * Like processPing, returns the updated statistic after the stored state delegates the flag
     * change.
     */
    public synchronized WakeupStatistic markKeyUnset(Address labelAddress, boolean keyUnset) {
        LabelStatusInfo labelStatusInfo = labelStatusInfos.get(labelAddress.getHardwareAddress());
        LabelStatusInfo newLabelStatusInfo = labelStatusInfo.markKeyUnset(keyUnset);
        labelStatusInfos.put(labelAddress.getHardwareAddress(), newLabelStatusInfo);

        return newLabelStatusInfo.getWakeupStatistic();
    }

    /**
     * Clears only the pending flag; the last ping request time stays in place.
     */
    public synchronized void pingFailed(Address labelAddress) {
        LabelStatusInfo labelStatusInfo = labelStatusInfos.get(labelAddress.getHardwareAddress());
        LabelStatusInfo newLabelStatusInfo = labelStatusInfo.pingFailed();
        labelStatusInfos.put(labelAddress.getHardwareAddress(), newLabelStatusInfo);
    }
}
