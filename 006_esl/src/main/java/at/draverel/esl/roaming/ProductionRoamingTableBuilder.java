/*
 * Builds roaming tables for production mode, where label and wakeup callbacks change nothing and
 * every table carries fixed settings. Only addAccessPoint, removeAccessPoint and
 * updateChannelTable change state, keeping channelTable in step with the access points.
 * getRoamingTable combines the requester's channel with timings from Config and constant flags,
 * key and sync profile, ignoring any licence. Methods that touch the maps are synchronized on the
 * instance.
 */
package at.draverel.esl.roaming;

import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.wireless.ChannelTableEntry;
import at.draverel.esl.wireless.RoamingAssignment;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.esl.wireless.SyncProfile;
import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProductionRoamingTableBuilder implements RoamingTableBuilder {

    static ESLLogger logger = ESLLogger.getLogger(ProductionRoamingTableBuilder.class);

    // Access point channel table that maps access point id => channel
    private final Map<Integer, WirelessChannel> channelTable = new HashMap<>();

    // Roaming entries of the labels.
    // Map: Label id (Address+Type) => roaming entry
    private final Map<LabelId, RoamingEntry> roamingEntries = new HashMap<>();

    public ProductionRoamingTableBuilder() {

    }

    @Override
    public synchronized void receivedWakeup(WakeupStatistic wakeupStatistic) {
        // No assignments in production mode
    }

    @Override
    public synchronized void receivedJoinRequest(JoinRequest joinRequest) {

    }

    @Override
    public synchronized void registerLabel(LabelId labelId, Pin pin) {
        // Labels do not get assigned in production mode
    }

    @Override
    public synchronized void unregisterLabel(LabelId labelId) {
    }

    /**
     * Re-adding a known access point overwrites its channel with null until the next status
     * report.
     */
    @Override
    public synchronized void addAccessPoint(int accessPointId, ServiceAddress serviceAddress, boolean isAutoConfig) {
        // The access point is listed without a channel until it reports one.
        channelTable.put(accessPointId, null);
    }

    @Override
    public synchronized void removeAccessPoint(int accessPointId) {
        channelTable.remove(accessPointId);
    }

    @Override
    public synchronized boolean isModified() {
        return true;
    }

    @Override
    public synchronized void resetModified() {
    }

    @Override
    public synchronized void updateChannelTable(AccessPointServiceStatus serviceStatus) {
        int accessPointId = serviceStatus.getAccessPointId();
        WirelessChannel newChannel = serviceStatus.getChannel();
        // A status without a channel keeps the stored channel instead of clearing it.
        if (newChannel == null) {
            return;
        }

        WirelessChannel oldChannel = channelTable.get(accessPointId);
        // put also adds an access point that never went through addAccessPoint, or one removed
        // earlier.
        if (newChannel != oldChannel) {
            channelTable.put(accessPointId, newChannel);
        }
    }

    @Override
    public synchronized RoamingTable getRoamingTable(int accessPointId) {
        // The channel table holds only the requesting access point, with
        // a null channel if none is known yet
        Collection<ChannelTableEntry> channelTable =
                Collections.singleton(new ChannelTableEntry(accessPointId, this.channelTable.get(accessPointId)));
        // The requester always gets exactly one channel entry, held in an immutable singleton, and
        // the assignment list stays empty.
        Collection<RoamingAssignment> roamingAssignments = new ArrayList<>();

        // The valid time is at least the resend time plus five, e.g. valid 10 and resend 30 give
        // max(10, 35) = 35 minutes.
        int roamingTabelValidTimeInMinutes = Math.max(
                Config.getRoamingTableValidTimeInMinutes(),
                Config.getRoamingTableResendTimeInMinutes() + 5
        );
        int pingIntervalInMinutes = Config.getPingLabelsIntervalInMinutes();
        // Fixed values: protocol id 0, encryption not required, blacklisted labels allowed,
        // Key.emptyKey() and the RETAIL_DEFAULT sync profile; the sixth argument is true where the
        // manual builder passes false.
        return new RoamingTable(0, roamingTabelValidTimeInMinutes,pingIntervalInMinutes, channelTable, roamingAssignments, true, false, true, Key.emptyKey(), SyncProfile.RETAIL_DEFAULT);
    }

    @Override
    public ThinInternalRoamingTable getThinInternalRoamingTable(int accessPointId) {
        return null;
    }

    @Override
    public boolean isThinRoamingTableSupported() {
        return false;
    }

    @Override
    public synchronized int getAssignedAccessPoint(LabelId labelId) {
        // Labels do not get assigned in production mode
        RoamingEntry roamingEntry = roamingEntries.get(labelId);
        // roamingEntries is only read in this class, so every lookup misses and 0, the unassigned
        // value, is returned.
        return roamingEntry != null ? roamingEntry.getAccessPointId() : 0;
    }

    @Override
    public synchronized void printRoamingTable() {
        // The count runs only when info logging is enabled, and access point 0 is tallied as
        // unassigned.
        if (logger.isInfoEnabled()) {
            Map<Integer, Integer> assignedLabels = new HashMap<>();
            int unassignedLabelsCount = 0;

            for (RoamingEntry roamingEntry: roamingEntries.values()) {
                int accessPointId = roamingEntry.getAccessPointId();
                if (accessPointId != 0) {
                    Integer count = assignedLabels.get(accessPointId);
                    assignedLabels.put(accessPointId, count == null ? 1 : count + 1);
                } else {
                    unassignedLabelsCount++;
                }
            }

            logger.info("Roaming Table: %d unassigned labels", unassignedLabelsCount);

            for (Map.Entry<Integer, Integer> assignedLabelsCount: assignedLabels.entrySet()) {
                logger.info("Roaming Table: Access point %d has %d assigned labels", assignedLabelsCount.getKey(), assignedLabelsCount.getValue());
            }
        }
    }

}
