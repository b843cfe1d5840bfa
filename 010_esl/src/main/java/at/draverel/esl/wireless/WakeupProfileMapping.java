/*
 * Resolves the wakeup profile a label really uses from its address and its sync profile. DEFAULT
 * keeps the profile unchanged, SLOWER moves it one step toward longer cycles, and FASTER moves it
 * one step toward shorter cycles; each stays put at the end of the scale. The two-argument
 * forAddress applies the address-based mapping only when the sync profile allows slower wakeup.
 */
package at.draverel.esl.wireless;

public enum WakeupProfileMapping {

    DEFAULT {
        @Override
        public WakeupProfile getRealWakeupProfile(WakeupProfile wakeupProfile) {
            return wakeupProfile;
        }
    },
    /**
     * One step up the scale; QUAD has no slower profile, so it maps to itself.
     */
    SLOWER {
        @Override
        public WakeupProfile getRealWakeupProfile(WakeupProfile wakeupProfile) {
            switch (wakeupProfile) {
                case EIGHTH:
                    return WakeupProfile.QUARTER;
                case QUARTER:
                    return WakeupProfile.HALF;
                case HALF:
                    return WakeupProfile.NORMAL;
                case NORMAL:
                    return WakeupProfile.DOUBLE;
                case DOUBLE:
                    return WakeupProfile.QUAD;
                case QUAD:
                    return WakeupProfile.QUAD;
                default:
                    // Not reached for the six current constants; a newly added profile without a
                    // case here fails loudly.
                    throw new AssertionError();
            }
        }
    },
    /**
     * One step down the scale; EIGHTH has no faster profile, so it maps to itself.
     */
    FASTER {
        @Override
        public WakeupProfile getRealWakeupProfile(WakeupProfile wakeupProfile) {
            switch (wakeupProfile) {
                case EIGHTH:
                    return WakeupProfile.EIGHTH;
                case QUARTER:
                    return WakeupProfile.EIGHTH;
                case HALF:
                    return WakeupProfile.QUARTER;
                case NORMAL:
                    return WakeupProfile.HALF;
                case DOUBLE:
                    return WakeupProfile.NORMAL;
                case QUAD:
                    return WakeupProfile.DOUBLE;
                default:
                    throw new AssertionError();
            }
        }
    };

    public abstract WakeupProfile getRealWakeupProfile(WakeupProfile wakeupProfile);

    public static WakeupProfileMapping forAddress(Address address) {
        // SLOWER when the top four address bits are all set, otherwise DEFAULT.
        return (address.isSlowerWakeup() ? SLOWER : DEFAULT);
    }

    public static WakeupProfile forAddress(Address address, SyncProfile syncProfile) {
        // With NORMAL sync and address 0xF0000001, the NORMAL wakeup becomes DOUBLE (512 slots);
        // under SUPER_FAST_RESPONSE it stays QUARTER for every address.
        if (syncProfile.isSlowerWakeupSupported()) {
            return forAddress(address).getRealWakeupProfile(syncProfile.getWakeupProfile());
        } else {
            return syncProfile.getWakeupProfile();
        }
    }
}
