/*
 * Holds a roaming host's table that can be read but not changed through its interface. A builder
 * collects every field and the private constructor stores them as given. The public no-argument
 * constructor makes an empty, invalid table with 1024 empty slots, a ten-minute validity and the
 * current time. Sets and per-slot lists are handed out as unmodifiable views, so later changes by
 * whoever owns the passed-in collections still show through. The timeout and label-registration
 * checks are derived from the stored update time, validity period and accept-all flag.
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
     * One list of label addresses per slot, indexed by slot id. The no-argument constructor fills
     * 1024 slots; a built table uses whatever list the builder received.
     */
    private List<ArrayList<Address>> assignedLabelsBySlot = new ArrayList<ArrayList<Address>>( 1024 );
    /**
     * Wrapped once when stored, so getAssignedLabels returns the same view on every call.
     */
    private Set<Address> assignedLabelsUnmodifiable;
    private Set<Address> registeredLabels;
    private Set<WirelessChannel> usedChannels;
    private Map<Address, LabelType> labelTypes;
    private Map<Address, Pin> pins;
    /**
     * Kept apart from the assigned set and never recalculated, so it matches the set only if the
     * builder's values agree.
     */
    private int assignedLabelsCount;
    private DateTime updateTime;
    private boolean isValid;
    /**
     * Period after updateTime at which isTimedOut turns true.
     */
    private int validTimeInMinutes;
    private int pingIntervalInMinutes;
    private boolean acceptAllLabels;
    private String remoteHostName;
    private String remoteHostAddress;
    /**
     * Never null: both constructors fall back to Key.emptyKey(), and hasKey relies on that.
     */
    private Key key;
    private int protocolId;
    private SyncProfile syncProfile;
    private boolean encryptionRequired;

    public ThinInternalRoamingTable() {
        initAssignedLabelsBySlot();
        this.assignedLabelsUnmodifiable = Collections.unmodifiableSet( Collections.<Address>emptySet() );
        this.registeredLabels = Collections.<Address>emptySet();
        this.usedChannels = Collections.<WirelessChannel>emptySet();
        this.labelTypes = Collections.<Address, LabelType>emptyMap();
        this.pins = Collections.<Address, Pin>emptyMap();
        this.assignedLabelsCount = 0;
        // The update time starts at construction, so an empty table times out ten minutes after it
        // is created.
        this.updateTime = DateTime.now();
        this.isValid = false;
        this.validTimeInMinutes = 10;
        this.pingIntervalInMinutes = 0;
        // Starts invalid. With acceptAllLabels false and an empty registration set,
        // isLabelRegistered is false for every address.
        this.acceptAllLabels = false;
        this.remoteHostName = "";
        this.remoteHostAddress = "";
        this.key = Key.emptyKey();
        this.protocolId = 0;
        this.syncProfile = SyncProfile.RETAIL_DEFAULT;
        this.encryptionRequired = false;
    }

    private void initAssignedLabelsBySlot() {
        for (int slotId = 0; slotId < 1024; ++slotId) {
            assignedLabelsBySlot.add( slotId, new ArrayList<Address>( 4 ) );  //Default initial capacity is 10
        }
    }

    @Override
    public Collection<Address> getAssignedLabelsForSlot(int slotId) {
        // A slot id outside the stored list's range throws IndexOutOfBoundsException; for the
        // default table that range is 0 to 1023.
        return Collections.unmodifiableList( assignedLabelsBySlot.get( slotId ) );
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
        return registeredLabels.size();
    }

    @Override
    public Set<Address> getRegisteredLabels() {
        // Makes a new wrapper on each call; it blocks writes by the caller but reflects later
        // changes to the stored set.
        return Collections.unmodifiableSet( registeredLabels );
    }

    @Override
    public Set<WirelessChannel> getUsedChannels() {
        return Collections.unmodifiableSet( usedChannels );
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
    public Pin getPin(Address labelAddress) {
        // Returns null for an address without a pin; use hasPin to tell that apart from a stored
        // null.
        return pins.get( labelAddress );
    }

    @Override
    public boolean hasPin(Address labelAddress) {
        return pins.containsKey( labelAddress );
    }

    public boolean isTimedOut(final DateTime now) {
        // Counts whole minutes only. With updateTime 10:00:00 and a validity of 10, now 10:09:59
        // gives 9 and false, while 10:10:00 gives 10 and true. A now before updateTime gives a
        // negative count and false.
        return Minutes.minutesBetween( updateTime, now ).getMinutes() >= validTimeInMinutes;
    }

    @Override
    public boolean isLabelRegistered(final Address labelAddress) {
        // The accept-all flag wins over the registration set, so while it is set every address
        // counts as registered.
        return acceptAllLabels || registeredLabels.contains( labelAddress );
    }

    @Override
    public String getUsedChannelsString() {
        // Joins the channels' string forms with a comma and space inside brackets: two channels
        // give "[x, y]" and an empty set gives "[]".
        return String.format("[%s]", StringUtils.join(usedChannels, ", ") );
    }

    @Override
    public int getProtocoId() {
        return protocolId;
    }

    @Override
    public LabelType getLabelType(final Address address) {
        // Null when the address has no stored type.
        return labelTypes.get( address );
    }

    @Override
    public SyncProfile getSyncProfile() {
        return syncProfile;
    }

    @Override
    public boolean isEncryptionRequired() {
        return encryptionRequired;
    }

    /**
     * The server builds every roaming table with the default encryption (see RoamingTable).
     */
    @Override
    public boolean isUseDefaultEncryption() {
        return true;
    }

    /**
     * Unset fields keep Java defaults (null, zero, false) instead of the no-argument constructor's
     * defaults; only the key gets a fallback.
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

        /**
         * Collections are stored by reference and handed to the table unchanged, never copied.
         */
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
         * Every call makes a new table that shares this builder's collections.
         */
        public ThinInternalRoamingTable build() {
            return new ThinInternalRoamingTable(this);
        }
    }

    /**
     * Used only by Builder.build; fields are taken without validation.
     */
    private ThinInternalRoamingTable(Builder builder)  {
        this.assignedLabelsBySlot = builder.assignedLabelsBySlot;
        // assignedLabels must have been set, since Collections.unmodifiableSet throws
        // NullPointerException on null. Other collections left unset stay null and fail only when
        // a getter touches them.
        this.assignedLabelsUnmodifiable = Collections.unmodifiableSet( builder.assignedLabels );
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
        // A missing key becomes the empty key, so hasKey needs no null check.
        this.key = builder.key != null ? builder.key : Key.emptyKey();
        this.protocolId = builder.protocolId;
        // syncProfile stays null when not set, unlike the RETAIL_DEFAULT of the no-argument
        // constructor.
        this.syncProfile = builder.syncProfile;
        this.encryptionRequired = builder.encryptionRequired;
    }

}
