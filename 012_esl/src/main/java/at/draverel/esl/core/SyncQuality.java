package at.draverel.esl.core;

import at.draverel.esl.wireless.WakeupProfile;

/**
 * This class is supposed to handle the wakeup position information field. This 
 * is an 8bit value which has the following structure:
 * Bits 4 to 7: sync quality counter
 * Bits 2 to 3: sync RSSI level
 * Bits 0 to 1: sync LQI level
 */
public class SyncQuality {
	private static final int SYNC_QUALITY_SYNC_COUNT_MASK = 0xf0;
	private static final int SYNC_QUALITY_RSSI_LEVEL_MASK = 0x0c;
	private static final int SYNC_QUALITY_LQI_LEVEL_MASK = 0x03;
	
	private static final int SYNC_QUALITY_SYNC_COUNT_FACTOR = 16;
	private static final int SYNC_QUALITY_SYNC_COUNT_MAX = 15;
	private static final int DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT = 4;
	
	public static SyncQuality valueOf(String syncQualityString) {
		return new SyncQuality(Integer.parseInt(syncQualityString));
	}
	
	private final int syncQuality;
	
	public SyncQuality(int syncQuality) {
		// Only the 8-bit field is accepted; anything outside 0 to 255 is rejected here, so every
		// getter can rely on masking alone.
		if(syncQuality < 0 || syncQuality > 0xff) {
			throw new IllegalArgumentException("Sync quality is out of valid range");
		}
		this.syncQuality = syncQuality;
	}

	public byte toByte() {
		// Values 128 to 255 become negative bytes; the mask changes nothing because the
		// constructor already limits the range.
		return (byte)(syncQuality & 0xff);
	}
	
	/**
	 * Returns the value as given in the constructor
	 */
	public int getSyncQualityValue() {
		return syncQuality;
	}
	
	/**
	 * Returns the number of continuous synchronization as an abstract value. The higher this value, the
	 * better the quality.
	 */
	public int getContinuousSyncCount() {
		// Counter nibble times 16, e.g. 0x35 gives 3 * 16 = 48; the maximum is 15 * 16 = 240.
		return ((syncQuality & SYNC_QUALITY_SYNC_COUNT_MASK) >> 4) * SYNC_QUALITY_SYNC_COUNT_FACTOR;
	}
	
	/**
	 * Returns the number of minutes for which synchronization has been reached continuously according
	 * to the synchronization counter value with respect to the specific wake up period. In case the counter
	 * is set to the maximum value, the value corresponds to the minimum time value (no 
	 * upper limit can be given).
	 */
	public int getContinuousSyncMinutes(WakeupProfile wakeupProfile) {
		// Counter times minutes per count, e.g. counter 3 with NORMAL gives 3 * 4 = 12 minutes. At
		// counter 15 this is a lower bound only.
		return ((syncQuality & SYNC_QUALITY_SYNC_COUNT_MASK) >> 4) * getSyncCountMinutesPerCount(wakeupProfile);
	}
	
	/**
	 * Returns true if the maximum sync count value is reached. It indicates that the number of 
	 * synchronizations may be beyond the counter capabilities. In such case, continuous synchronization
	 * worked for at least the time given by getContinuousSyncMinutes().
	 */
	public boolean isContinuousSyncCountExceeded() {
		return ((syncQuality & SYNC_QUALITY_SYNC_COUNT_MASK) >> 4) == SYNC_QUALITY_SYNC_COUNT_MAX;
	}
	
	/**
	 * Returns a user friendly string describing the number of minutes which the synchronization worked.
	 * Note: This string MUST NOT be used for calculations! Use getContinuousSyncMinutes() for that.
	 */
	public String getContinuousSyncTimeString(WakeupProfile wakeupProfile) {
		if(isContinuousSyncCountExceeded()) {
			return String.format("> %d minutes", getContinuousSyncMinutes(wakeupProfile));
		} else {
			// The upper bound is one count more, e.g. counter 3 with NORMAL gives "12 to 16
			// minutes".
			return String.format("%d to %d minutes", 
								 getContinuousSyncMinutes(wakeupProfile), 
								 getContinuousSyncMinutes(wakeupProfile) + getSyncCountMinutesPerCount(wakeupProfile));			
		}
	}
	
	private int getSyncCountMinutesPerCount(WakeupProfile wakeupProfile) {
		// A null profile is treated like NORMAL: 4 minutes per count.
		if(wakeupProfile == null) {
			return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT;
		}
		switch(wakeupProfile) {
		case QUARTER:
			// Integer division: QUARTER gives 1 and HALF gives 2. A smaller default would round
			// down to 0.
			return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT / 4;
		case HALF:
			return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT / 2;
		case NORMAL:
			return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT;
		case DOUBLE:
			return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT * 2;
		case QUAD:
			return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT * 4;
		default:
			return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT;
		}
	}
	
	/**
	 * Returns the RSSI level of the synchronization state
	 */
	public LinkQuality getSyncRssiLevel() {
		return LinkQuality.valueOf((syncQuality & SYNC_QUALITY_RSSI_LEVEL_MASK) >> 2);
	}
	
	/**
	 * Returns the LQI level of the synchronization state
	 */
	public LinkQuality getSyncLqiLevel() {
		return LinkQuality.valueOf(syncQuality & SYNC_QUALITY_LQI_LEVEL_MASK);
	}
	
	/**
	 * Returns the sync quality level which is the minimum of the LQI and RSSI level.
	 */
	public LinkQuality getSyncQualityLevel() {
		final int rssiQuality = getSyncRssiLevel().getQualityLevel();
		final int lqiQuality = getSyncLqiLevel().getQualityLevel();
		// The weaker of the two levels decides the overall sync quality.
		return LinkQuality.valueOf(Math.min(rssiQuality, lqiQuality));
	}
	
	@Override
	public String toString() {
		return getSyncQualityLevel().toString();
	}
}
