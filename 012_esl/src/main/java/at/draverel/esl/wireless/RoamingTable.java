/*
 * Immutable set of radio settings for nodes. It holds protocol id, validity time, ping interval,
 * channel entries, roaming assignments, admission and encryption flags, a key and a sync profile.
 * The no-argument constructor fills in defaults through the full constructor.
 */
package at.draverel.esl.wireless;

import at.draverel.esl.core.security.Key;

import java.util.Collection;
import java.util.Collections;

/**
 * Defines the basic radio settings for all nodes.
 */
public class RoamingTable {
	
	private final int protocolId;
	/**
	 * Defaults to 10 minutes; the ping interval defaults to 0.
	 */
	private final int validTimeInMinutes;
	private final int pingIntervalInMinutes;
	private final Collection<ChannelTableEntry> channelTable;
	private final Collection<RoamingAssignment> roamingAssignments;
	private final boolean acceptAllLabels;
	private final boolean encryptionRequired;
	private final boolean allowBlacklistedLabels;
	private final Key key;
	private final SyncProfile syncProfile;
	
	public RoamingTable(final int protocolId, final int validTimeInMinutes, final int pingIntervalInMinutes, final Collection<ChannelTableEntry> channelTable, final Collection<RoamingAssignment> roamingAssignments, final boolean acceptAllLabels, final boolean encryptionRequired, final boolean allowBlacklistedLabels, final Key key, final SyncProfile syncProfile) {
		this.protocolId = protocolId;
		this.validTimeInMinutes = validTimeInMinutes;
		this.pingIntervalInMinutes = pingIntervalInMinutes;
		// The collections are stored as passed, with no copy, so later changes by the caller show
		// through the getters.
		this.channelTable = channelTable;
		this.roamingAssignments = roamingAssignments;
		this.acceptAllLabels = acceptAllLabels;
		this.encryptionRequired = encryptionRequired;
		this.allowBlacklistedLabels = allowBlacklistedLabels;
		this.key = key;
		this.syncProfile = syncProfile;
	}
	
	public RoamingTable() {
		// The defaults are protocol 0, 10 minutes validity, ping interval 0, immutable empty
		// channel and assignment lists, all flags false, Key.emptyKey() and
		// SyncProfile.RETAIL_DEFAULT (NORMAL).
		this(0, 10, 0, Collections.<ChannelTableEntry>emptyList(), Collections.<RoamingAssignment>emptyList(), false, false, false, Key.emptyKey(), SyncProfile.RETAIL_DEFAULT);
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
	 * Counts roaming assignments only; channel table entries are not included.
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
	
	public boolean hasKey() {
		// Tests only for a null reference, so the default table built with Key.emptyKey() is
		// judged only by whether that call returned null.
		return key != null;
	}
	
	public SyncProfile getSyncProfile() {
		return syncProfile;
	}
	
}
