/*
 * Keeps the roaming state for access points and labels and turns it into a RoamingTable. Label
 * registration, accepted join requests and wakeups update per-label RoamingEntry objects, while
 * access point registration and service status reports fill the channel table. Each change sets a
 * modified flag. isModified combines that flag with a resend timer and resetModified restarts the
 * timer, so callers check isModified, send tables built by getRoamingTable, then call
 * resetModified. Methods that touch the maps or the flag are synchronized on the builder.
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
import at.draverel.esl.licencing.FeatureUnlock;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.ChannelTableEntry;
import at.draverel.esl.wireless.RoamingAssignment;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class DefaultRoamingTableBuilder implements RoamingTableBuilder {

    static ESLLogger logger = ESLLogger.getLogger(DefaultRoamingTableBuilder.class);

    private final FeatureUnlock featureUnlock;

    /**
     * Maps access point ids to their channel; the value is null while
     * the channel of a registered access point is still unknown.
     */
    private final Map<Integer, WirelessChannel> channelTable = new HashMap<Integer, WirelessChannel>();
    /**
     * Keyed by the label id built from a label address; each entry holds the label's pin and the
     * access point it last joined.
     */
    private final Map<LabelId, RoamingEntry> roamingEntries = new HashMap<LabelId, RoamingEntry>();
    /**
     * Set by any change that should reach the access points; only resetModified clears it.
     */
    private boolean modified = false;
    /**
     * Start of the current resend period, set at construction and by resetModified.
     */
    private DateTime lastModificationTime;

    public DefaultRoamingTableBuilder(FeatureUnlock featureUnlock) {
        this.lastModificationTime = DateTime.now();
        this.featureUnlock = featureUnlock;
    }

    /**
     * Starts with the given entries, e.g. restored from the label history.
     */
    public DefaultRoamingTableBuilder(FeatureUnlock featureUnlock, Map<LabelId, RoamingEntry> roamingEntries) {
        this(featureUnlock);
        // Copies the mappings into this builder's own map, but the RoamingEntry objects themselves
        // are shared with the caller's map.
        this.roamingEntries.putAll(roamingEntries);
    }

    public synchronized void receivedWakeup(WakeupStatistic wakeupStatistic) {
        Address labelAddress = wakeupStatistic.getLabelAddress();
        LabelId labelId = new LabelId(labelAddress);

        RoamingEntry roamingEntry = roamingEntries.get(labelId);
        // Wakeups from unregistered labels are ignored. Once a wakeup shows the label's key is
        // set, the pin is dropped, and modified only turns true if a pin was actually removed.
        if (roamingEntry != null && !wakeupStatistic.isKeyUnset()) {
            modified |= roamingEntry.removePin();
        }
    }

    public synchronized void receivedJoinRequest(JoinRequest joinRequest) {
        Address labelAddress = joinRequest.getLabelAddress();
        LabelId labelId = new LabelId(labelAddress);

        RoamingEntry roamingEntry = roamingEntries.get(labelId);
        // Only accepted join requests from registered labels move a label. update reports true on
        // the first assignment or when the access point changed.
        if (roamingEntry != null && joinRequest.isAccepted()) {
            int accessPointId = joinRequest.getAccessPointId();
            DateTime joinRequestTime = joinRequest.getTime();
            modified |= roamingEntry.update(accessPointId, joinRequestTime);
        }
    }

    @Override
    public synchronized void registerLabel(LabelId labelId, Pin pin) {
        RoamingEntry roamingEntry = roamingEntries.get(labelId);
        if (roamingEntry == null) {
            roamingEntry = new RoamingEntry(labelId, pin);
            roamingEntries.put(labelId, roamingEntry);
        } else {
            // Re-registering keeps the current access point and join time and only replaces the
            // pin.
            roamingEntry.setPin(pin);
        }
        modified = true;
    }

    @Override
    public synchronized void unregisterLabel(LabelId labelId) {
        roamingEntries.remove(labelId);
        modified = true;
    }

    @Override
    public synchronized void addAccessPoint(int accessPointId, ServiceAddress serviceAddress, boolean isAutoConfig) {
        // Re-adding a known access point also clears its channel, so it is left out of tables
        // until updateChannelTable reports one.
        channelTable.put(accessPointId, null); // channel is unknown
        modified = true;
    }

    @Override
    public synchronized void removeAccessPoint(int accessPointId) {
        channelTable.remove(accessPointId);
        modified = true;
    }

    @Override
    public synchronized boolean isModified() {
        // True either when a change is pending and immediate resend is configured, or when the
        // resend period has passed regardless of changes. For example, with a 30 minute resend
        // time a table is due 30 minutes after the last resetModified even if nothing changed.
        return (modified && Config.isRoamingTableResendImmediateIfModified())
                || (Minutes.minutesBetween(lastModificationTime, DateTime.now()).getMinutes() >= Config.getRoamingTableResendTimeInMinutes());
    }

    @Override
    public synchronized void resetModified() {
        lastModificationTime = DateTime.now();
        modified = false;
    }

    @Override
    public synchronized void updateChannelTable(AccessPointServiceStatus serviceStatus) {
        int accessPointId = serviceStatus.getAccessPointId();
        WirelessChannel newChannel = serviceStatus.getChannel();
        // A status without a channel leaves everything as it is, even if it reports an invalid
        // roaming table.
        if (newChannel == null) {
            return;
        }
        WirelessChannel oldChannel = channelTable.get(accessPointId);
        // Compares by reference, so only a different channel object counts as a change; an access
        // point not yet in the table gets added here.
        if (newChannel != oldChannel) {
            channelTable.put(accessPointId, newChannel);
            modified = true;
        }
        // An access point without a valid roaming table forces a resend even when its channel is
        // unchanged.
        if (!serviceStatus.hasValidRoamingTable()) {
            modified = true;
        }
    }

    @Override
    public synchronized RoamingTable getRoamingTable(int accessPointId) {
        // Builds the table from all known channels and all registered labels.
        Collection<ChannelTableEntry> accessPointEntries = new ArrayList<ChannelTableEntry>(channelTable.size());
        Collection<RoamingAssignment> roamingAssignments = new ArrayList<RoamingAssignment>(roamingEntries.size());

        // Channel entries for every access point whose channel is known
        for (Map.Entry<Integer, WirelessChannel> entry : channelTable.entrySet()) {
            int assignedAccessPointId = entry.getKey();
            WirelessChannel wirelessChannel = entry.getValue();
            if (wirelessChannel != null) {
                ChannelTableEntry accessPointEntry = new ChannelTableEntry(assignedAccessPointId, wirelessChannel);
                accessPointEntries.add(accessPointEntry);
            }
        }

        //As well as Each Label
        for (RoamingEntry roamingEntry : roamingEntries.values()) {
            LabelId labelId = roamingEntry.getLabelId();
            int assignedAccessPointId = roamingEntry.getAccessPointId();
            Pin pin = roamingEntry.getPin();
            // Unassigned labels are included with access point id 0, and a pin cleared by
            // removePin is passed as null.
            RoamingAssignment roamingAssignment = new RoamingAssignment(labelId.toAddress(), pin, labelId.getLabelType(), assignedAccessPointId);
            roamingAssignments.add(roamingAssignment);

        }

        // Protocol 0 when unrestricted sync is unlocked, otherwise 1.
        int protocolId = featureUnlock.isUnrestrictedSyncAllowed() ? 0 : 1;
        // The valid time is at least five minutes longer than the resend interval, so a table
        // stays valid until the next resend. For example, valid 20 and resend 30 gives max(20, 35)
        // = 35 minutes.
        int roamingTabelValidTimeInMinutes = Math.max(Config.getRoamingTableValidTimeInMinutes(), Config.getRoamingTableResendTimeInMinutes() + 5);
        int pingIntervalInMinutes = Config.getPingLabelsIntervalInMinutes();
        String passphrase = Config.getEncryptionPassphrase();
        boolean encryptionRequired = !featureUnlock.isUnencryptedCommunicationAllowed();
        boolean allowBlacklistedLabels = featureUnlock.isLabelFromLegacyBlacklistAllowed();
        // No key when the passphrase is null or empty; otherwise the key is derived from the
        // passphrase on every call.
        Key key = Strings.isNullOrEmpty(passphrase) ? null : Key.generateFromPassphrase(passphrase);

        return new RoamingTable(
                protocolId, roamingTabelValidTimeInMinutes, pingIntervalInMinutes,
                accessPointEntries, roamingAssignments, false,
                encryptionRequired, allowBlacklistedLabels, key);
    }

    @Override
    public ThinInternalRoamingTable getThinInternalRoamingTable(int accessPointId) {
        // No thin tables here, as isThinRoamingTableSupported says.
        return null;
    }

    @Override
    public boolean isThinRoamingTableSupported() {
        return false;
    }

    @Override
    public synchronized int getAssignedAccessPoint(LabelId labelId) {
        RoamingEntry roamingEntry = roamingEntries.get(labelId);
        // 0 covers both labels that are not registered and registered labels not yet assigned.
        return (roamingEntry != null) ? roamingEntry.getAccessPointId() : 0;
    }

    @Override
    public synchronized void printRoamingTable() {
        if (logger.isInfoEnabled()) {
            Map<Integer, Integer> assignedLabels = new HashMap<Integer, Integer>();
            int unassignedLabels = 0;

            for (RoamingEntry roamingEntry : roamingEntries.values()) {
                int accessPointId = roamingEntry.getAccessPointId();
                // Labels with access point 0 are counted as unassigned; the rest are tallied per
                // access point.
                if (accessPointId != 0) {
                    Integer count = assignedLabels.get(accessPointId);
                    assignedLabels.put(accessPointId, (count == null) ? 1 : count + 1);
                } else {
                    unassignedLabels++;
                }
            }

            logger.info("Roaming Table: %d unassigned labels", unassignedLabels);
            for (Map.Entry<Integer, Integer> assignedLabelsCount : assignedLabels.entrySet()) {
                logger.info("Roaming Table: Access point %d has %d assigned labels",
                        assignedLabelsCount.getKey(), assignedLabelsCount.getValue());
            }
        }
    }
}
