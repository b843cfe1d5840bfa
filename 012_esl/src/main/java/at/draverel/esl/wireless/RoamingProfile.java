package at.draverel.esl.wireless;

/**
 * Defines the roaming profile.
 */
public enum RoamingProfile {
	
	/**
	 * FAST needs 8 wakeups per channel scan and NORMAL needs 28, so a FAST scan takes under a
	 * third of the wakeups.
	 */
	FAST(8),
	NORMAL(28);
	
	private final int usedChannelScanWakeups;
	
	private RoamingProfile(final int usedChannelScanWakeups) {
		this.usedChannelScanWakeups = usedChannelScanWakeups;
	}
	
	/**
	 * Returns the number of wakeups required for one channel scan.
	 */
	public int getUsedChannelScanWakeups() {
		return usedChannelScanWakeups;
	}
	
}
