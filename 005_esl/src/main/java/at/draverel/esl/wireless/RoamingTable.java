/*
 * Holds the settings of a roaming table, including the protocol and timing values in minutes, the
 * channel entries and roaming assignments, the label acceptance and encryption flags, a key and a
 * sync profile. The full constructor stores each argument as given. The shorter constructors
 * delegate to it, setting default encryption to true and, in the shortest, the retail default sync
 * profile. Every field is final and there are no setters, so a table's settings are fixed once it
 * is built.
 */
package at.draverel.esl.wireless;

import at.draverel.esl.core.security.Key;

import java.util.Collection;
import java.util.Collections;

public class RoamingTable {

  private final int protocolId;
  private final int validTimeInMinutes;
  private final int pingIntervalInMinutes;
  /**
   * Both collections are stored and returned by reference, so later changes to the caller's
   * collections show through the getters.
   */
  private final Collection<ChannelTableEntry> channelTable;
  private final Collection<RoamingAssignment> roamingAssignments;
  private final boolean acceptAllLabels;
  private final boolean encryptionRequired;
  private final boolean allowBlacklistedLabels;
  private final Key key;
  private final SyncProfile syncProfile;
  private final boolean useDefaultEncryption;


  public RoamingTable(
      int protocolId,
      int validTimeInMinutes,
      int pingIntervalInMinutes,
      Collection<ChannelTableEntry> channelTable,
      Collection<RoamingAssignment> roamingAssignments,
      boolean acceptAllLabels,
      boolean encryptionRequired,
      boolean allowBlacklistedLabels,
      Key key,
      SyncProfile syncProfile,
      boolean useDefaultEncryption) {
    this.protocolId = protocolId;
    this.validTimeInMinutes = validTimeInMinutes;
    this.pingIntervalInMinutes = pingIntervalInMinutes;
    this.channelTable = channelTable;
    this.roamingAssignments = roamingAssignments;
    this.acceptAllLabels = acceptAllLabels;
    this.encryptionRequired = encryptionRequired;
    this.allowBlacklistedLabels = allowBlacklistedLabels;
    this.key = key;
    this.syncProfile = syncProfile;
    this.useDefaultEncryption = useDefaultEncryption;
  }

  /**
   * Default encryption on, as in the no-argument constructor.
   */
  public RoamingTable(int protocolId, int validTimeInMinutes, int pingIntervalInMinutes, Collection<ChannelTableEntry> channelTable,
      Collection<RoamingAssignment> roamingAssignments, boolean acceptAllLabels, boolean encryptionRequired, boolean allowBlacklistedLabels,
      Key key, SyncProfile syncProfile) {
    this(protocolId, validTimeInMinutes, pingIntervalInMinutes, channelTable, roamingAssignments, acceptAllLabels, encryptionRequired,
        allowBlacklistedLabels, key, syncProfile, true);
  }

  /**
   * The retail sync profile and default encryption on, as in the no-argument constructor.
   */
  public RoamingTable(int protocolId, int validTimeInMinutes, int pingIntervalInMinutes, Collection<ChannelTableEntry> channelTable,
      Collection<RoamingAssignment> roamingAssignments, boolean acceptAllLabels, boolean encryptionRequired, boolean allowBlacklistedLabels,
      Key key) {
    this(protocolId, validTimeInMinutes, pingIntervalInMinutes, channelTable, roamingAssignments, acceptAllLabels, encryptionRequired,
        allowBlacklistedLabels, key, SyncProfile.RETAIL_DEFAULT, true);
  }

  /**
   * Builds a table with protocol 0, a 10-minute validity, ping interval 0, no channel entries or
   * assignments, all three label and encryption flags false, Key.emptyKey(), the retail default
   * sync profile and default encryption on.
   */
  public RoamingTable() {
    this(0, 10, 0, Collections.<ChannelTableEntry>emptyList(), Collections.<RoamingAssignment>emptyList(), false, false, false, Key.emptyKey(), SyncProfile.RETAIL_DEFAULT, true);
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
   * Counts roaming assignments only, not channel table entries; a table built with no arguments
   * reports 0.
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
   * Tests for null only, not whether the key has any content.
   */
  public boolean hasKey() {
    return key != null;
  }

  public SyncProfile getSyncProfile() {
    return syncProfile;
  }

  public boolean isUseDefaultEncryption() {
    return useDefaultEncryption;
  }
}
