/*
 * Holds one roaming table from the server, indexed for lookups by the access point and never
 * changed after construction. The parsing constructor walks the channel table and the roaming
 * assignments once. It splits addresses into those registered anywhere and those assigned to this
 * access point's id, groups the assigned ones by slot, and collects pins and label types. The
 * no-argument constructor gives an empty, invalid table. Collections are exposed through read-only
 * views.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.ChannelTableEntry;
import at.draverel.esl.wireless.RoamingAssignment;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.esl.wireless.SyncProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class InternalRoamingTable {

    /** Slot 0 ... Slot 1023 */
    private final List<Set<Address>> assignedLabelsBySlot = new ArrayList<Set<Address>>(1024);

    /**
     * Holds the addresses whose assignment names this access point's id, while registeredLabels
     * holds every address in the table, whether or not it is assigned.
     */
    private final Set<Address> assignedLabels;

    private final Set<Address> registeredLabels;

    private final Set<WirelessChannel> usedChannels;

    private final Map<Address, LabelType> labelTypes;

    /**
     * Holds a pin for every assigned label that has one, including labels assigned to other access
     * points.
     */
    private final Map<Address, Pin> pins;

    /**
     * Counts assignments for this id, so it can exceed assignedLabels.size() when the same address
     * appears twice in the table.
     */
    private final int assignedLabelsCount;

    private final DateTime updateTime;

    private final boolean isValid;

    private final int validTimeInMinutes;

    private final int pingIntervalInMinutes;

    private final boolean acceptAllLabels;

    private final String remoteHostName;

    private final String remoteHostAddress;

    private final Key key;

    private final int protocolId;

    private final String usedChannelsString;

    private final SyncProfile syncProfile;

    private final boolean encryptionRequired;

    /**
     * Defaults to an invalid table with 10-minute validity, an empty key and no labels. As a
     * result isTimedOut becomes true ten minutes after creation, and isLabelRegistered is false
     * for every address.
     */
    public InternalRoamingTable() {
        initAssignedLabelsBySlot();
        this.assignedLabels = Collections.emptySet();
        this.registeredLabels = Collections.emptySet();
        this.usedChannels = Collections.emptySet();
        this.labelTypes = Collections.emptyMap();
        this.pins = Collections.emptyMap();
        this.assignedLabelsCount = 0;
        this.updateTime = DateTime.now();
        this.isValid = false;
        this.validTimeInMinutes = 10;
        this.pingIntervalInMinutes = 0;
        this.acceptAllLabels = false;
        this.remoteHostName = "";
        this.remoteHostAddress = "";
        this.usedChannelsString = "[]";
        this.key = Key.emptyKey();
        this.protocolId = 0;
        this.syncProfile = SyncProfile.RETAIL_DEFAULT;
        this.encryptionRequired = false;
    }

    public InternalRoamingTable(RoamingTable roamingTable, int accessPointId, String remoteHostName, String remoteHostAddress) {
        initAssignedLabelsBySlot();
        this.assignedLabels = new HashSet<Address>();
        // Sizing the set to the assignment count with load factor 1.0 avoids rehashing while it
        // fills.
        this.registeredLabels = new HashSet<Address>(roamingTable.getRoamingAssignments().size(), 1.0f);
        this.usedChannels = new HashSet<WirelessChannel>(roamingTable.getChannelTable().size(), 1.0f);
        this.labelTypes = new HashMap<Address, LabelType>(roamingTable.getRoamingAssignments().size(), 1.0f);
        this.pins = Collections.synchronizedMap(new HashMap<Address, Pin>());
        this.updateTime = DateTime.now();
        this.isValid = true;
        this.validTimeInMinutes = roamingTable.getValidTimeInMinutes();
        this.pingIntervalInMinutes = roamingTable.getPingIntervalInMinutes();
        this.acceptAllLabels = roamingTable.isAcceptAllLabels();
        this.remoteHostName = remoteHostName;
        this.remoteHostAddress = remoteHostAddress;
        // A missing key becomes the empty key, so hasKey reports false instead of failing on null.
        this.key = roamingTable.getKey() == null ? Key.emptyKey() : roamingTable.getKey();
        this.protocolId = roamingTable.getProtocolId();
        this.syncProfile = roamingTable.getSyncProfile();
        this.encryptionRequired = roamingTable.isEncryptionRequired();

        for (ChannelTableEntry channelEntry : roamingTable.getChannelTable()) {
            this.usedChannels.add(channelEntry.getWirelessChannel());
        }

        int assignedLabelsCount = 0;
        for (RoamingAssignment roamingAssignment : roamingTable.getRoamingAssignments()) {
            final Address labelAddress = roamingAssignment.getAddress();
            // The slot is used as an index into the 1024 slot sets, so a slot outside 0 to 1023
            // throws IndexOutOfBoundsException, but only for labels assigned to this access point.
            final int slotId = labelAddress.getSlot();
            if (roamingAssignment.isAssigned()) {
                if (accessPointId == roamingAssignment.getAccessPointId()) {
                    assignedLabelsBySlot.get(slotId).add(labelAddress);
                    assignedLabels.add(labelAddress);
                    assignedLabelsCount++;
                }

                if (roamingAssignment.hasPin()) {
                    pins.put(labelAddress, roamingAssignment.getPin());
                }
            }
            // The type and the registration are recorded for every assignment, assigned or not;
            // for a repeated address, the later entry's type wins.
            labelTypes.put(labelAddress, roamingAssignment.getLabelType());
            registeredLabels.add(labelAddress);
        }

        this.assignedLabelsCount = assignedLabelsCount;

        // Channels are joined by their toString in HashSet order, for example "[A, B]"; an empty
        // channel table gives "[]".
        this.usedChannelsString = String.format("[%s]", StringUtils.join(this.usedChannels, ", "));
    }

    /**
     * Adds one empty set for each slot from 0 to 1023, so any slot in range returns an empty view
     * instead of failing.
     */
    private void initAssignedLabelsBySlot() {
        for (int slotId = 0; slotId < 1024; slotId++) {
            assignedLabelsBySlot.add(slotId, new HashSet<Address>());
        }
    }

    public Set<Address> getAssignedLabelsForSlot(int slotId) {
        return Collections.unmodifiableSet(assignedLabelsBySlot.get(slotId));
    }

    public Set<Address> getAssignedLabels() {
        return Collections.unmodifiableSet(assignedLabels);
    }

    public int getAssignedLabelsCount() {
        return assignedLabelsCount;
    }

    public int getRegisteredLabelsCount() {
        return registeredLabels.size();
    }

    public Set<Address> getRegisteredLabels() {
        return Collections.unmodifiableSet(registeredLabels);
    }

    public Set<WirelessChannel> getUsedChannels() {
        return Collections.unmodifiableSet(usedChannels);
    }

    public int getValidTimeInMinutes() {
        return validTimeInMinutes;
    }

    public int getPingIntervalInMinutes() {
        return pingIntervalInMinutes;
    }

    public boolean isAcceptAllLabels() {
        return acceptAllLabels;
    }

    public DateTime getUpdateTime() {
        return updateTime;
    }

    public boolean isValid() {
        return isValid;
    }

    public String getRemoteHostName() {
        return remoteHostName;
    }

    public String getRemoteHostAddress() {
        return remoteHostAddress;
    }

    public Key getKey() {
        return key;
    }

    public boolean hasKey() {
        return !key.isEmptyKey();
    }

    public Pin getPin(Address labelAddress) {
        return pins.get(labelAddress);
    }

    public boolean hasPin(Address labelAddress) {
        return pins.containsKey(labelAddress);
    }

    public boolean isTimedOut(DateTime now) {
        // Only whole minutes count. With the default of 10, an update 9 minutes 59 seconds old is
        // not timed out, while one exactly 10 minutes old is.
        return Minutes.minutesBetween(updateTime, now).getMinutes() >= validTimeInMinutes;
    }

    public boolean isLabelRegistered(Address labelAddress) {
        // Accept-all overrides the registered set.
        return acceptAllLabels || registeredLabels.contains(labelAddress);
    }

    public String getUsedChannelsString() {
        return usedChannelsString;
    }

    public int getProtocoId() {
        return protocolId;
    }

    public LabelType getLabelType(Address address) {
        // Returns null for addresses that are not in the table.
        return labelTypes.get(address);
    }

    public SyncProfile getSyncProfile() {
        return syncProfile;
    }

    public boolean isEncryptionRequired() {
        return encryptionRequired;
    }

}
