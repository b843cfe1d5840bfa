/*
 * Holds roaming settings: a protocol id, how long the table stays valid, how often to ping, the
 * channel table, the address assignments, three policy flags and a key. Values are only stored and
 * returned; nothing here checks them or combines them.
 */
package at.draverel.esl.wireless;

import at.draverel.esl.core.security.Key;

import java.util.Collection;
import java.util.Collections;

public class RoamingTable {

    private final int protocolId;

    private final int validTimeInMinutes;

    private final int pingIntervalInMinutes;

    private final Collection<ChannelTableEntry> channelTable;

    private final Collection<RoamingAssignment> roamingAssignments;

    private final boolean acceptAllLabels;

    private final boolean encryptionRequired;

    private final boolean allowBlacklistedLabels;

    private final Key key;

    /**
     * Both collections are kept as the passed objects, so later changes by the caller show through
     * the getters.
     */
    public RoamingTable(int protocolId, int validTimeInMinutes,
                        int pingIntervalInMinutes,
                        Collection<ChannelTableEntry> channelTable,
                        Collection<RoamingAssignment> roamingAssignments,
                        boolean acceptAllLabels,
                        boolean encryptionRequired,
                        boolean allowBlacklistedLabels,
                        Key key) {
        this.protocolId = protocolId;
        this.validTimeInMinutes = validTimeInMinutes;
        this.pingIntervalInMinutes = pingIntervalInMinutes;
        this.channelTable = channelTable;
        this.roamingAssignments = roamingAssignments;
        this.acceptAllLabels = acceptAllLabels;
        this.encryptionRequired = encryptionRequired;
        this.allowBlacklistedLabels = allowBlacklistedLabels;
        this.key = key;
    }

    /**
     * Defaults: protocol 0, valid for 10 minutes, ping interval 0, empty channel and assignment
     * lists that reject modification, all flags false, and Key.emptyKey().
     */
    public RoamingTable() {
        this(0, 10, 0, Collections.<ChannelTableEntry>emptyList(),
                Collections.<RoamingAssignment>emptyList(),
                false, false, false, Key.emptyKey());
    }

    public int getProtocolId() {
        return protocolId;
    }

    public int getValidTimeInMinutes() {
        return validTimeInMinutes;
    }

    public int getPingIntervalInMinutes() {
        return pingIntervalInMinutes;
    }

    public Collection<ChannelTableEntry> getChannelTable() {
        return channelTable;
    }

    public Collection<RoamingAssignment> getRoamingAssignments() {
        return roamingAssignments;
    }

    /**
     * Counts only roaming assignments, not channel entries.
     */
    public int getSize() {
        return roamingAssignments.size();
    }

    public boolean isAcceptAllLabels() {
        return acceptAllLabels;
    }

    public boolean isEncryptionRequired() {
        return encryptionRequired;
    }

    public boolean isAllowBlacklistedLabels() {
        return allowBlacklistedLabels;
    }

    public Key getKey() {
        return key;
    }

    /**
     * Only checks for null and does not look at the key's content.
     */
    public boolean hasKey() {
        return key != null;
    }
}
