/*
 * Holds a read-only snapshot of a roaming table as seen by one access point, filled once in a
 * constructor and afterwards only read. The populated constructor turns the channel table into a
 * channel set and a preformatted string, and walks every roaming assignment: each one feeds the
 * registered-label set and the label-type map, assigned ones with a pin feed the pin map, and
 * assigned ones owned by the given access point also feed the per-slot and overall assigned sets.
 * The no-argument constructor gives an invalid, empty table. isTimedOut compares the creation time
 * with the validity period.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.roaming.InternalRoamingTable;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.ChannelTableEntry;
import at.draverel.esl.wireless.RoamingAssignment;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.esl.wireless.SyncProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class DefaultInternalRoamingTable implements InternalRoamingTable {

    /**
     * Static and shared by all instances, these count every label-type and pin put across all
     * tables built; this class never resets them.
     */
    public static AtomicLong PUT_COUNTER_LABEL_TYPES = new AtomicLong(0);
    public static AtomicLong PUT_COUNTER_PINS = new AtomicLong(0);

    /**
     * One address set per slot id 0 to 1023; an assigned address for this access point with a slot
     * outside that range makes the constructor throw IndexOutOfBoundsException.
     */
    private final List<Set<Address>> assignedLabelsBySlot = new ArrayList<>(1024);
    private final Set<Address> assignedLabels;
    private final Set<Address> registeredLabels;
    private final Set<WirelessChannel> usedChannels;
    private final Map<Address, LabelType> labelTypes;
    private final Map<Address, Pin> pins;
    /**
     * Counts matching assignments, not distinct addresses, so a repeated address makes it exceed
     * getAssignedLabels().size().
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
    private final boolean useDefaultEncryption;

    /**
     * Creates an invalid, empty roaming table.
     */
    public DefaultInternalRoamingTable() {
        initAssignedLabelsBySlot();
        this.assignedLabels = Collections.emptySet();
        this.registeredLabels = Collections.emptySet();
        this.usedChannels = Collections.emptySet();
        this.labelTypes = Collections.emptyMap();
        this.pins = Collections.emptyMap();
        this.assignedLabelsCount = 0;
        this.updateTime = DateTime.now();
        this.isValid = false;
        // Even the empty table has a 10-minute validity, so isTimedOut turns true ten minutes
        // after creation.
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
        this.useDefaultEncryption = true;
    }

    /**
     * Constructor for valid roaming table.
     */
    public DefaultInternalRoamingTable(RoamingTable roamingTable, int accessPointId, String remoteHostName, String remoteHostAddress) {
        initAssignedLabelsBySlot();
        this.assignedLabels = new HashSet<>();
        // Sized to the assignment count with load factor 1.0, so for distinct addresses these sets
        // and maps fill without rehashing.
        this.registeredLabels = new HashSet<>(roamingTable.getRoamingAssignments().size(), 1.0f);
        this.usedChannels = new HashSet<>(roamingTable.getChannelTable().size(), 1.0f);
        this.labelTypes = new HashMap<>(roamingTable.getRoamingAssignments().size(), 1.0f);
        this.pins = new HashMap<>();
        this.updateTime = DateTime.now();
        this.isValid = true;
        this.validTimeInMinutes = roamingTable.getValidTimeInMinutes();
        this.pingIntervalInMinutes = roamingTable.getPingIntervalInMinutes();
        this.acceptAllLabels = roamingTable.isAcceptAllLabels();
        this.remoteHostName = remoteHostName;
        this.remoteHostAddress = remoteHostAddress;
        // A null key becomes Key.emptyKey(), so getKey never returns null and hasKey can call
        // isEmptyKey directly.
        this.key = roamingTable.getKey() == null ? Key.emptyKey() : roamingTable.getKey();
        this.protocolId = roamingTable.getProtocolId();
        this.syncProfile = roamingTable.getSyncProfile();
        this.encryptionRequired = roamingTable.isEncryptionRequired();
        this.useDefaultEncryption = roamingTable.isUseDefaultEncryption();

        // populate available channels
        for (ChannelTableEntry channelEntry : roamingTable.getChannelTable()) {
            // The set drops repeated channels, and its unspecified iteration order sets the order
            // in usedChannelsString; an empty channel table gives "[]", as in the empty table.
            usedChannels.add(channelEntry.getWirelessChannel());
        }

        // populate assigned labels and all registered labels
        int assignedLabelsCount = 0;
        for (RoamingAssignment roamingAssignment : roamingTable.getRoamingAssignments()) {
            final Address labelAddress = roamingAssignment.getAddress();
            final int slotId = labelAddress.getSlot();
            if (roamingAssignment.isAssigned()) {
                // Only assignments owned by this access point count as assigned, while pins below
                // are kept for assigned labels of any access point.
                if (accessPointId == roamingAssignment.getAccessPointId()) {
                    assignedLabelsBySlot.get(slotId).add(labelAddress);
                    assignedLabels.add(labelAddress);
                    assignedLabelsCount++;
                }

                if (roamingAssignment.hasPin()) {
                    PUT_COUNTER_PINS.incrementAndGet();
                    pins.put(labelAddress, roamingAssignment.getPin());
                }
            }
            // Every assignment, assigned or not, registers its address and label type; a repeated
            // address keeps the last label type.
            PUT_COUNTER_LABEL_TYPES.incrementAndGet();
            this.labelTypes.put(labelAddress, roamingAssignment.getLabelType());
            registeredLabels.add(labelAddress);
        }
        this.assignedLabelsCount = assignedLabelsCount;
        // build the String of used channels
        this.usedChannelsString = String.format("[%s]", StringUtils.join(this.usedChannels, ", "));
    }

    private void initAssignedLabelsBySlot() {
        for (int slotId = 0; slotId < 1024; slotId++) {
            assignedLabelsBySlot.add(slotId, new HashSet<>());
        }
    }

    @Override
    public Collection<Address> getAssignedLabelsForSlot(final int slotId) {
        // slotId must be 0 to 1023 or ArrayList.get throws; the view is read-only but backed by
        // the stored set.
        return Collections.unmodifiableSet(assignedLabelsBySlot.get(slotId));
    }

    @Override
    public Set<Address> getAssignedLabels() {
        return Collections.unmodifiableSet(assignedLabels);
    }

    @Override
    public int getAssignedLabelsCount() {
        return assignedLabelsCount;
    }

    @Override
    public int getRegisteredLabelsCount() {
        return registeredLabels.size();
    }

    @Override
    public Set<Address> getRegisteredLabels() {
        return Collections.unmodifiableSet(registeredLabels);
    }

    @Override
    public Set<WirelessChannel> getUsedChannels() {
        return Collections.unmodifiableSet(usedChannels);
    }

    @Override
    public int getValidTimeInMinutes() {
        return validTimeInMinutes;
    }

    @Override
    public int getPingIntervalInMinutes() {
        return pingIntervalInMinutes;
    }

    @Override
    public boolean isAcceptAllLabels() {
        return acceptAllLabels;
    }

    @Override
    public DateTime getUpdateTime() {
        return updateTime;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public String getRemoteHostName() {
        return remoteHostName;
    }

    @Override
    public String getRemoteHostAddress() {
        return remoteHostAddress;
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    public boolean hasKey() {
        return !key.isEmptyKey();
    }

    @Override
    public Pin getPin(final Address labelAddress) {
        return pins.get(labelAddress);
    }

    @Override
    public boolean hasPin(final Address labelAddress) {
        return pins.containsKey(labelAddress);
    }

    @Override
    public boolean isTimedOut(final DateTime now) {
        // minutesBetween counts whole minutes and drops the rest: with 10 minutes, now at update
        // plus 9m59s gives 9, false, and plus 10m gives 10, true; a now before updateTime gives a
        // negative count, so false.
        return Minutes.minutesBetween(updateTime, now).getMinutes() >= validTimeInMinutes;
    }

    @Override
    public boolean isLabelRegistered(Address labelAddress) {
        // With acceptAllLabels set, any address counts as registered, even one absent from the
        // table; the empty table rejects all.
        return acceptAllLabels || registeredLabels.contains(labelAddress);
    }

    @Override
    public String getUsedChannelsString() {
        return usedChannelsString;
    }

    @Override
    public int getProtocoId() {
        return this.protocolId;
    }

    @Override
    public LabelType getLabelType(final Address address) {
        // Null for an address that appears in no assignment.
        return labelTypes.get(address);
    }

    @Override
    public SyncProfile getSyncProfile() {
        return syncProfile;
    }

    @Override
    public boolean isEncryptionRequired() {
        return encryptionRequired;
    }

    @Override
    public boolean isUseDefaultEncryption() {
        return useDefaultEncryption;
    }
}
