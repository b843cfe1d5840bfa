/*
 * Implements the roaming table as a value holder whose getters only read stored fields; no method
 * here changes them after construction. The public constructor gives an empty, invalid table with
 * 1024 empty slot lists and a ten-minute validity. The nested Builder collects each field, and
 * build passes the builder to the private constructor, which takes over its references.
 * Collections are handed out as unmodifiable views, so callers cannot change them through this
 * class, but changes made by whoever holds the originals still show through.
 */
package at.draverel.esl.roaming;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.SyncProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class ThinInternalRoamingTable implements InternalRoamingTable {

    /**
     * One list of label addresses per slot, indexed by slot number: 1024 empty lists from the
     * public constructor, or whatever list a builder supplied.
     */
    private List<ArrayList<Address>> assignedLabelsBySlot;

    /**
     * Wrapped once at construction, so getAssignedLabels returns the same view on every call.
     */
    private Set<Address> assignedLabelsUnmodifiable;
    private Set<Address> registeredLabels;
    private Set<WirelessChannel> usedChannels;
    private Map<Address, LabelType> labelTypes;
    private Map<Address, Pin> pins;

    /**
     * Stored as given, not counted from the assigned sets, so nothing here keeps it equal to their
     * size.
     */
    private int assignedLabelsCount;
    private DateTime updateTime;
    private boolean isValid;
    /**
     * Minutes after updateTime at which isTimedOut starts to report true.
     */
    private int validTimeInMinutes;
    private int pingIntervalInMinutes;
    private boolean acceptAllLabels;
    private String remoteHostName;
    private String remoteHostAddress;
    /**
     * Never null in a constructed table, because both constructors fall back to the empty key,
     * which hasKey treats as no key.
     */
    private Key key;
    private int protocolId;
    private SyncProfile syncProfile;
    private boolean encryptionRequired;
    private boolean useDefaultEncryption;

    /**
     * Builds an empty placeholder table with no labels, channels, types or PINs; it is marked
     * invalid and stamped with the current time, so it times out ten minutes later.
     */
    public ThinInternalRoamingTable() {
        // The capacity matches the 1024 slots added right after, so the backing array is not
        // regrown while it fills.
        assignedLabelsBySlot = new ArrayList<ArrayList<Address>>(1024);
        initAssignedLabelsBySlot();

        assignedLabelsUnmodifiable = Collections.unmodifiableSet(Collections.<Address>emptySet());
        registeredLabels = Collections.emptySet();
        usedChannels = Collections.emptySet();
        labelTypes = Collections.emptyMap();
        pins = Collections.emptyMap();

        assignedLabelsCount = 0;
        updateTime = DateTime.now();
        isValid = false;
        validTimeInMinutes = 10;
        pingIntervalInMinutes = 0;
        acceptAllLabels = false;
        remoteHostName = "";
        remoteHostAddress = "";
        key = Key.emptyKey();
        protocolId = 0;
        syncProfile = SyncProfile.RETAIL_DEFAULT;
        encryptionRequired = false;
        useDefaultEncryption = true;
    }

    private void initAssignedLabelsBySlot() {
        // Adds one small empty list for each slot from 0 to 1023, so getAssignedLabelsForSlot
        // returns a list for every slot in that range.
        for (int slotId = 0; slotId < 1024; slotId++) {
            assignedLabelsBySlot.add(slotId, new ArrayList<Address>(4));
        }
    }

    @Override
    public Collection<Address> getAssignedLabelsForSlot(int slotId) {
        // Wraps the slot's own list, so the view follows later changes to it; a slot outside the
        // list's range throws IndexOutOfBoundsException.
        return Collections.unmodifiableList(assignedLabelsBySlot.get(slotId));
    }

    @Override
    public Set<Address> getAssignedLabels() {
        return assignedLabelsUnmodifiable;
    }

    @Override
    public int getAssignedLabelsCount() {
        return assignedLabelsCount;
    }

    @Override
    public int getRegisteredLabelsCount() {
        // Counts the stored set directly, unlike getAssignedLabelsCount, which returns a stored
        // number.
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
        // This relies on key never being null, which both constructors ensure.
        return !key.isEmptyKey();
    }

    @Override
    public Pin getPin(Address labelAddress) {
        // Returns null for a label with no PIN; use hasPin to tell this apart from a stored null
        // value.
        return pins.get(labelAddress);
    }

    @Override
    public boolean hasPin(Address labelAddress) {
        return pins.containsKey(labelAddress);
    }

    @Override
    public boolean isTimedOut(DateTime now) {
        // Counts whole minutes, truncated, from updateTime to now. With an update at 10:00 and 10
        // valid minutes, 10:09:59 gives 9 and is not timed out, while 10:10:00 gives 10 and is. A
        // now earlier than updateTime gives a negative count, so it is never timed out.
        return Minutes.minutesBetween(updateTime, now).getMinutes() >= validTimeInMinutes;
    }

    @Override
    public boolean isLabelRegistered(Address labelAddress) {
        // When acceptAllLabels is set, every address counts as registered and the set is never
        // checked.
        return acceptAllLabels || registeredLabels.contains(labelAddress);
    }

    @Override
    public String getUsedChannelsString() {
        // Joins the toString of each channel with a comma and a space inside brackets, e.g. "[c1,
        // c2]"; an empty set gives "[]".
        return String.format("[%s]", StringUtils.join(usedChannels, ", "));
    }

    @Override
    public int getProtocoId() {
        return protocolId;
    }

    @Override
    public LabelType getLabelType(Address address) {
        // Returns null when no type is stored for the address.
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


    /**
     * Any field left unset keeps its Java default: null for collections and updateTime, zero for
     * counts and minutes, false for flags. So, unlike the public constructor, useDefaultEncryption
     * is false and validTimeInMinutes is 0 unless they are set. Each setter returns the builder
     * for chaining, and the last value set wins.
     */
    public static class Builder {

        private List<ArrayList<Address>> assignedLabelsBySlot;

        private Set<Address> assignedLabels;
        private Set<Address> registeredLabels;
        private Set<WirelessChannel> usedChannels;
        private Map<Address, LabelType> labelTypes;
        private Map<Address, Pin> pins;

        private int assignedLabelsCount;
        private DateTime updateTime;
        private boolean isValid;
        private int validTimeInMinutes;
        private int pingIntervalInMinutes;
        private boolean acceptAllLabels;
        private String remoteHostName;
        private String remoteHostAddress;
        private Key key;
        private int protocolId;
        private SyncProfile syncProfile;
        private boolean encryptionRequired;
        private boolean useDefaultEncryption;

        public Builder assignedLabelsBySlot(List<ArrayList<Address>> assignedLabelsBySlot) {
            this.assignedLabelsBySlot = assignedLabelsBySlot;
            return this;
        }

        public Builder assignedLabels(Set<Address> assignedLabels) {
            this.assignedLabels = assignedLabels;
            return this;
        }

        public Builder registeredLabels(Set<Address> registeredLabels) {
            this.registeredLabels = registeredLabels;
            return this;
        }

        public Builder usedChannels(Set<WirelessChannel> usedChannels) {
            this.usedChannels = usedChannels;
            return this;
        }

        public Builder labelTypes(Map<Address, LabelType> labelTypes) {
            this.labelTypes = labelTypes;
            return this;
        }

        public Builder pins(Map<Address, Pin> pins) {
            this.pins = pins;
            return this;
        }

        public Builder assignedLabelsCount(int assignedLabelsCount) {
            this.assignedLabelsCount = assignedLabelsCount;
            return this;
        }

        public Builder updateTime(DateTime updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public Builder isValid(boolean isValid) {
            this.isValid = isValid;
            return this;
        }

        public Builder validTimeInMinutes(int validTimeInMinutes) {
            this.validTimeInMinutes = validTimeInMinutes;
            return this;
        }

        public Builder pingIntervalInMinutes(int pingIntervalInMinutes) {
            this.pingIntervalInMinutes = pingIntervalInMinutes;
            return this;
        }

        public Builder acceptAllLabels(boolean acceptAllLabels) {
            this.acceptAllLabels = acceptAllLabels;
            return this;
        }

        public Builder remoteHostName(String remoteHostName) {
            this.remoteHostName = remoteHostName;
            return this;
        }

        public Builder remoteHostAddress(String remoteHostAddress) {
            this.remoteHostAddress = remoteHostAddress;
            return this;
        }

        public Builder key(Key key) {
            this.key = key;
            return this;
        }

        public Builder protocolId(int protocolId) {
            this.protocolId = protocolId;
            return this;
        }

        public Builder syncProfile(SyncProfile syncProfile) {
            this.syncProfile = syncProfile;
            return this;
        }

        public Builder encryptionRequired(boolean encryptionRequired) {
            this.encryptionRequired = encryptionRequired;
            return this;
        }

        /**
         * assignedLabels must be set before this call, because the constructor wraps it with
         * Collections.unmodifiableSet, which throws NullPointerException on null.
         */
        public ThinInternalRoamingTable build() {
            return new ThinInternalRoamingTable(this);
        }

        public Builder useDefaultEncryption(boolean useDefaultEncryption) {
            this.useDefaultEncryption = useDefaultEncryption;
            return this;
        }
    }

    private ThinInternalRoamingTable(Builder builder) {
        // Builder references are taken over without copying, so later changes to those collections
        // show up in this table.
        this.assignedLabelsBySlot = builder.assignedLabelsBySlot;
        this.assignedLabelsUnmodifiable = Collections.unmodifiableSet(builder.assignedLabels);
        this.registeredLabels = builder.registeredLabels;
        this.usedChannels = builder.usedChannels;
        this.labelTypes = builder.labelTypes;
        this.pins = builder.pins;
        this.assignedLabelsCount = builder.assignedLabelsCount;
        this.updateTime = builder.updateTime;
        this.isValid = builder.isValid;
        this.validTimeInMinutes = builder.validTimeInMinutes;
        this.pingIntervalInMinutes = builder.pingIntervalInMinutes;
        this.acceptAllLabels = builder.acceptAllLabels;
        this.remoteHostName = builder.remoteHostName;
        this.remoteHostAddress = builder.remoteHostAddress;
        // Key is the only field given a fallback: a missing key becomes the empty key, so getKey
        // never returns null.
        this.key = builder.key != null ? builder.key : Key.emptyKey();
        this.protocolId = builder.protocolId;
        this.syncProfile = builder.syncProfile;
        this.encryptionRequired = builder.encryptionRequired;
        this.useDefaultEncryption = builder.useDefaultEncryption;
    }
}
