/*
 * Decodes one sync-quality byte (0 to 255) made of three bit fields: the high nibble is a
 * continuous sync count, bits 2-3 an RSSI level and bits 0-1 an LQI level. Each accessor masks and
 * shifts the same immutable value. The overall level is the weaker of the two link levels.
 */
package at.draverel.esl.core;

public class SyncQuality {
	
	private static final int SYNC_QUALITY_SYNC_COUNT_MASK	= 0xF0;	
	private static final int SYNC_QUALITY_RSSI_LEVEL_MASK	= 0x0C;	
	private static final int SYNC_QUALITY_LQI_LEVEL_MASK	= 0x03;
	
	private static final int SYNC_QUALITY_SYNC_COUNT_FACTOR = 16;
	private static final int SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT = 4;
	private static final int SYNC_QUALITY_SYNC_COUNT_MAX = 15;
	
	
	
	
	public static SyncQuality valueOf(final String syncQualityString) {
		return new SyncQuality(Integer.parseInt(syncQualityString));
	}
	
	
	
	
	private final int syncQuality;
	
	
	
	
	public SyncQuality(final int syncQuality) {
		// Anything outside one byte is rejected, so the masks below only ever see bits 0 to 7;
		// valueOf also throws NumberFormatException for non-numeric text.
		if (syncQuality < 0 || syncQuality > 0xFF) throw new IllegalArgumentException("Sync quality is out of valid range");
		this.syncQuality = syncQuality;
	}
	
	
	
	
	public int getSyncQualityValue() {
		return syncQuality;
	}
	
	public int getContinuousSyncCount() {
		// For 0xA7 the high nibble is 10, which gives a count of 160 here and 40 in
		// getContinuousSyncMinutes.
		return ((syncQuality & SYNC_QUALITY_SYNC_COUNT_MASK) >> 4) * SYNC_QUALITY_SYNC_COUNT_FACTOR;
	}
	
	public int getContinuousSyncMinutes() {
		return ((syncQuality & SYNC_QUALITY_SYNC_COUNT_MASK) >> 4) * SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT;
	}
	
	public boolean isContinuousSyncCountExceeded() {
		return (syncQuality & SYNC_QUALITY_SYNC_COUNT_MASK) >> 4 == SYNC_QUALITY_SYNC_COUNT_MAX;
	}
	
	public String getContinuousSyncTimeString() {
		if (isContinuousSyncCountExceeded()) {
			// A nibble of 15 is the ceiling and prints "> 60 minutes"; any lower nibble prints a
			// 4-minute range, so nibble 10 prints "40 to 44 minutes".
			return String.format("> %d minutes", getContinuousSyncMinutes());
		} else {
			return String.format("%d to %d minutes", getContinuousSyncMinutes(), getContinuousSyncMinutes() + SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT);
		}
	}
	
	public LinkQuality getSyncRssiLevel() {
		// For 0xA7 the RSSI field is 1, and the LQI mask below yields 3.
		return LinkQuality.valueOf((syncQuality & SYNC_QUALITY_RSSI_LEVEL_MASK) >> 2);
	}
	
	public LinkQuality getSyncLqiLevel() {
		return LinkQuality.valueOf(syncQuality & SYNC_QUALITY_LQI_LEVEL_MASK);
	}
	
	public LinkQuality getSyncQualityLevel() {
		final int rssiQuality = getSyncRssiLevel().getQualityLevel();
		final int lqiQuality = getSyncLqiLevel().getQualityLevel();
		return LinkQuality.valueOf(Math.min(rssiQuality, lqiQuality));
	}
	
	
	
	
	@Override
	public String toString() {
		return getSyncQualityLevel().toString();
	}
	
}
