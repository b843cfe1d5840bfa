/*
 * Enumerates the sync configurations. Each one pairs a small numeric profile id with a
 * WakeupProfile that sets slot timing and a RoamingProfile that sets the channel-scan wakeup
 * count. fromString maps stored names back to constants and falls back to NORMAL.
 */
package at.draverel.esl.wireless;

import joptsimple.internal.Strings;

/**
 * Defines the synchronization radio configuration.
 */
public enum SyncProfile {
	
	NORMAL(0, WakeupProfile.NORMAL, RoamingProfile.NORMAL),
	FAST_ROAMING(1, WakeupProfile.NORMAL, RoamingProfile.FAST),
	SUPER_FAST_RESPONSE(2, WakeupProfile.QUARTER, RoamingProfile.FAST),
	FAST_RESPONSE(3, WakeupProfile.HALF, RoamingProfile.FAST),
	ENERGY_SAVE(4, WakeupProfile.DOUBLE, RoamingProfile.NORMAL);
	
	public final static SyncProfile RETAIL_DEFAULT = NORMAL;
	
	public static SyncProfile fromString(final String syncProfile) {
		// Null or empty input yields the default instead of an exception.
		if (Strings.isNullOrEmpty(syncProfile)) {
			return RETAIL_DEFAULT;
		}
		
		try {
			// The match is exact and case-sensitive, so "FAST_ROAMING" matches but "fast_roaming"
			// falls back to NORMAL.
			return SyncProfile.valueOf(syncProfile);
		} catch (IllegalArgumentException exc) {
			return RETAIL_DEFAULT;
		}
	}
	
	private final int profileId;
	private final WakeupProfile wakeupProfile;
	private final RoamingProfile roamingProfile;
	
	private SyncProfile(final int profileId, final WakeupProfile wakeupProfile, final RoamingProfile roamingProfile) {
		// Keeps the id within three bits (0 to 7); this is checked only when assertions are
		// enabled.
		assert (profileId <= 7);
		
		this.profileId = profileId;
		this.wakeupProfile = wakeupProfile;
		this.roamingProfile = roamingProfile;
	}
	
	public int getProfileId() {
		return profileId;
	}
	
	public WakeupProfile getWakeupProfile() {
		return wakeupProfile;
	}
	
	public RoamingProfile getRoamingProfile() {
		return roamingProfile;
	}
	
}
