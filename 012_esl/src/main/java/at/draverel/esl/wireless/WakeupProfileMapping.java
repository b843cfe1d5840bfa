/*
 * Maps a configured WakeupProfile to the one a given address actually uses. forAddress picks
 * SLOWER for addresses whose top four bits are set and DEFAULT for all others. SLOWER moves one
 * step to a longer cycle and FASTER one step to a shorter one, and each stops at the end of the
 * range.
 */
package at.draverel.esl.wireless;

public enum WakeupProfileMapping {
	
	DEFAULT {
		@Override
		public WakeupProfile getRealWakeupProfile(final WakeupProfile wakeupProfile) {
			return wakeupProfile;
		}
	},
	SLOWER {
		@Override
		public WakeupProfile getRealWakeupProfile(final WakeupProfile wakeupProfile) {
			// Each step doubles the cycle, so NORMAL (256 slots) becomes DOUBLE (512); QUAD is
			// already the longest and stays as it is.
			switch (wakeupProfile) {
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
			}
			
			// Reached only if a WakeupProfile constant is added without a case here.
			throw new AssertionError();
		}
	},
	FASTER {
		@Override
		public WakeupProfile getRealWakeupProfile(final WakeupProfile wakeupProfile) {
			// Each step halves the cycle; QUARTER is already the shortest and stays as it is.
			switch (wakeupProfile) {
				case QUARTER:
					return WakeupProfile.QUARTER;
				case HALF:
					return WakeupProfile.QUARTER;
				case NORMAL:
					return WakeupProfile.HALF;
				case DOUBLE:
					return WakeupProfile.NORMAL;
				case QUAD:
					return WakeupProfile.DOUBLE;
			}
			
			throw new AssertionError();
		}
	};
	
	public abstract WakeupProfile getRealWakeupProfile(final WakeupProfile wakeupProfile);
	
	public static WakeupProfileMapping forAddress(final Address address) {
		// The address's top four bits pick the mapping. FASTER is never chosen here, so it is
		// reached only by calling it directly.
		return address.isSlowerWakeup() ? SLOWER : DEFAULT;
	}
	
	public static WakeupProfile forAddress(final Address address, final WakeupProfile wakeupProfile) {
		return forAddress(address).getRealWakeupProfile(wakeupProfile);
	}
	
}
