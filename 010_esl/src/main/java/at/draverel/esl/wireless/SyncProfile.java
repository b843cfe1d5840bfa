/*
 * Lists the sync profiles, each pairing a numeric id with a wakeup profile, a roaming profile and
 * a flag for whether slower wakeup is allowed. Lookup by name or by id never fails: a missing or
 * unknown value falls back to NORMAL. NORMAL and FAST_ROAMING form the compatibility set and are
 * also the only profiles that allow slower wakeup.
 */
package at.draverel.esl.wireless;

import java.util.HashSet;
import java.util.Set;

import joptsimple.internal.Strings;

public enum SyncProfile {

    /**
     * Normal profile.
     */
    NORMAL(0, WakeupProfile.NORMAL, RoamingProfile.NORMAL, true),

    /**
     * Fast roaming profile.
     */
    FAST_ROAMING(1, WakeupProfile.NORMAL, RoamingProfile.FAST, true),

    /**
     * Super fast response profile.
     */
    SUPER_FAST_RESPONSE(2, WakeupProfile.QUARTER, RoamingProfile.NORMAL),

    /**
     * Ultra fast response profile.
     */
    ULTRA_FAST_RESPONSE(5, WakeupProfile.EIGHTH, RoamingProfile.NORMAL);

    /**
     * Fallback used by fromString.
     */
    public static final SyncProfile RETAIL_DEFAULT = NORMAL;

    private static final Set<SyncProfile> compatibilityProfiles;

    private final int profileId;
    private final WakeupProfile wakeupProfile;
    private final RoamingProfile roamingProfile;
    private final boolean slowerWakeupSupported;

    public static boolean isCompatibilityProfile(SyncProfile syncProfile) {
        return compatibilityProfiles.contains(syncProfile);
    }

    /**
     * The name must match a constant exactly, case included; null, empty or unmatched text gives
     * RETAIL_DEFAULT, so "fast_roaming" yields NORMAL.
     */
    public static SyncProfile fromString(String syncProfile) {
        if (Strings.isNullOrEmpty(syncProfile)) {
            return RETAIL_DEFAULT;
        } else {
            try {
                return valueOf(syncProfile);
            } catch (IllegalArgumentException exc) {
                return RETAIL_DEFAULT;
            }
        }
    }

    /**
     * Defined ids are 0, 1, 2 and 5; any other id, such as 3, yields NORMAL.
     */
    public static SyncProfile fromId(int profileId) {
        for (SyncProfile profile : values()) {
            if (profile.profileId == profileId) {
                return profile;
            }
        }

        return NORMAL;
    }

    static {
        // Filled in a static initializer, which runs after every constant has been constructed.
        compatibilityProfiles = new HashSet<SyncProfile>();
        compatibilityProfiles.add(NORMAL);
        compatibilityProfiles.add(FAST_ROAMING);
    }

    private SyncProfile(int profileId, WakeupProfile wakeupProfile, RoamingProfile roamingProfile,
                        boolean slowerWakeupSupported) {
        // Ids must fit in three bits, 0 to 7; this is checked only when assertions are enabled.
        assert (profileId <= 7);
        this.profileId = profileId;
        this.wakeupProfile = wakeupProfile;
        this.roamingProfile = roamingProfile;
        this.slowerWakeupSupported = slowerWakeupSupported;
    }

    /**
     * Profiles built with this constructor do not allow slower wakeup.
     */
    private SyncProfile(int profileId, WakeupProfile wakeupProfile, RoamingProfile roamingProfile) {
        this(profileId, wakeupProfile, roamingProfile, false);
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

    public boolean isSlowerWakeupSupported() {
        return slowerWakeupSupported;
    }
}
