/*
 * Builds the roaming table for each access point, with labels placed on access points by hand
 * through their tags rather than learned from wakeups. registerLabel creates a RoamingEntry per
 * label and assigns it to access point N for each tag of the form APN. receivedWakeup later drops
 * that entry's pin once the label reports a set key. Access points enter channelTable through
 * addAccessPoint and get a channel from updateChannelTable. getRoamingTable then combines the
 * requester's channel, its assigned labels and settings from Config and FeatureUnlock, and every
 * method that touches the two maps is synchronized on the instance.
 */
package at.draverel.esl.roaming;

import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelTagsLookup;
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
import at.draverel.esl.wireless.SyncProfile;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

public class ManualRoamingTableBuilder implements RoamingTableBuilder {

    static ESLLogger logger = ESLLogger.getLogger(ManualRoamingTableBuilder.class);

    // Lookup for the tags of each label.
    private final LabelTagsLookup labelTagsLookup;

    // Restricts roaming table settings
    private final FeatureUnlock featureUnlock;

    // Access point channel table that maps access point id => channel
    private final Map<Integer, WirelessChannel> channelTable = new HashMap<>();

    // Roaming entry of each registered label.
    // Map: Label id (Address+Type) => roaming entry
    private final Map<LabelId, RoamingEntry> roamingEntries = new HashMap<>();

    /**
     * labelTagsLookup supplies the tags read in registerLabel, and featureUnlock decides protocol
     * id, encryption and blacklist settings in getRoamingTable.
     */
    public ManualRoamingTableBuilder(LabelTagsLookup labelTagsLookup, FeatureUnlock featureUnlock) {
        this.labelTagsLookup = labelTagsLookup;
        this.featureUnlock = featureUnlock;
    }

    @Override
    public synchronized void receivedWakeup(WakeupStatistic wakeupStatistic) {
        Address labelAddress = wakeupStatistic.getLabelAddress();
        // The entry is found by a LabelId built from the address alone; a label that was never
        // registered has no entry and its wakeup is ignored.
        LabelId labelId = new LabelId(labelAddress);

        // Drop the pin once the label reports that its key is set.
        RoamingEntry roamingEntry = roamingEntries.get(labelId);
        if (roamingEntry != null && !wakeupStatistic.isKeyUnset()) {
            roamingEntry.removePin();
        }
    }

    @Override
    public synchronized void receivedJoinRequest(JoinRequest joinRequest) {

    }

    @Override
    public synchronized void registerLabel(LabelId labelId, Pin pin) {
        // We don't automatically assign labels an access point, they must get their tags.
        // For example, a label with tag AP3 will get assigned to access point 3
        RoamingEntry roamingEntryImpl = new RoamingEntry(labelId, pin);

        // All labels with a tag matching "AP<number>" get assigned to that access point
        for (String tag: labelTagsLookup.getTagsForLabel(labelId)) {
            // matches needs the whole tag to fit, so "AP12" is accepted while "ap12", "AP" or
            // "AP12x" are not.
            if (tag.matches("AP\\d+")) {
                // Stripping the prefix leaves only digits, e.g. "AP12" becomes "12" and then 12; a
                // digit run beyond int range makes parseInt throw NumberFormatException out of
                // registerLabel.
                int accessPointId = Integer.parseInt(StringUtils.removeStart(tag, "AP"));

                // Each matching tag is passed to update with the current time, so with several AP
                // tags the result depends on how RoamingEntry.update handles repeated calls.
                roamingEntryImpl.update(accessPointId, DateTime.now());
            }
        }

        // put replaces any earlier entry for the same label, so registering again rebuilds the
        // assignment from the current tags and pin.
        roamingEntries.put(labelId, roamingEntryImpl);
    }

    @Override
    public synchronized void unregisterLabel(LabelId labelId) {
        roamingEntries.remove(labelId);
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
        // Always reports a change, so callers checking this flag treat the table as modified every
        // time, and resetModified has no flag to clear.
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
        // If the access point has no known channel, the channel table
        // of the roaming table stays empty
        Collection<ChannelTableEntry> accessPointEntries = new ArrayList<>(channelTable.size());
        Collection<RoamingAssignment> roamingAssignments = new ArrayList<>();

        // Only the requester's channel goes into the table; other access points in channelTable
        // are left out.
        WirelessChannel wirelessChannel = channelTable.get(accessPointId);
        if (wirelessChannel != null) {
            ChannelTableEntry accessPointEntry = new ChannelTableEntry(accessPointId, wirelessChannel);
            accessPointEntries.add(accessPointEntry);
        }

        // For all labels assigned to the access point include this roaming entry
        for (RoamingEntry roamingEntry : roamingEntries.values()) {
            // E.g. labels tagged AP3 and AP5 with a request from access point 3 yield one
            // assignment, carrying that label's address, pin and type.
            if (accessPointId == roamingEntry.getAccessPointId()) {
                LabelId labelId = roamingEntry.getLabelId();
                Pin pin = roamingEntry.getPin();

                RoamingAssignment roamingAssignment = new RoamingAssignment(labelId.toAddress(), pin, labelId.getLabelType(), accessPointId);
                roamingAssignments.add(roamingAssignment);
            }
        }

        // Unrestricted sync selects protocol id 0; otherwise 1.
        int protocolId = featureUnlock.isUnrestrictedSyncAllowed() ? 0 : 1;

        // The valid time is at least the resend time plus five, e.g. valid 10 and resend 30 give
        // max(10, 35) = 35 minutes.
        int roamingTabelValidTimeInMinutes = Math.max(
                Config.getRoamingTableValidTimeInMinutes(),
                Config.getRoamingTableResendTimeInMinutes() + 5
        );
        int pingIntervalInMinutes = Config.getPingLabelsIntervalInMinutes();
        String passphrase = Config.getEncryptionPassphrase();
        // Forced encryption in Config wins; otherwise encryption is required unless the licence
        // allows unencrypted communication.
        boolean encryptionRequired = Config.isForceEncryption() ? true : !featureUnlock.isUnencryptedCommunicationAllowed();
        boolean allowBlacklistedLabels = featureUnlock.isLabelFromLegacyBlacklistAllowed();
        // A null or empty passphrase yields a null key instead of a derived one.
        Key key = Strings.isNullOrEmpty(passphrase) ? null : Key.generateFromPassphrase(passphrase);
        SyncProfile syncProfile = SyncProfile.fromString(Config.getSyncProfile());

        return new RoamingTable(protocolId, roamingTabelValidTimeInMinutes, pingIntervalInMinutes, accessPointEntries, roamingAssignments, false, encryptionRequired, allowBlacklistedLabels, key, syncProfile);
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
        RoamingEntry roamingEntry = roamingEntries.get(labelId);
        // Unregistered labels also return 0, the value the interface uses for unassigned.
        return roamingEntry != null ? roamingEntry.getAccessPointId() : 0;
    }

    @Override
    public synchronized void printRoamingTable() {
        if (logger.isInfoEnabled()) {
            Map<Integer, Integer> assignedLabels = new HashMap<>();
            int unassignedLabelsCount = 0;

            for (RoamingEntry roamingEntry: roamingEntries.values()) {
                int accessPointId = roamingEntry.getAccessPointId();
                // Access point 0 counts as unassigned; e.g. entries on 3, 3 and 0 log one
                // unassigned label and access point 3 with 2.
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
