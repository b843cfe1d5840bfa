/*
 * Wraps one sync quality byte (0 to 255) and decodes its three bit fields: the high nibble is a
 * continuous sync count, bits 3 and 2 an RSSI level, and bits 1 and 0 an LQI level. The count is
 * scaled either by a fixed factor of 16 or by the minutes per count chosen from a WakeupProfile.
 * The two levels become LinkQuality values, and their minimum is the overall level. Equality and
 * hash use the raw value.
 */
package at.draverel.esl.core;

import at.draverel.esl.wireless.WakeupProfile;

public class SyncQuality{

    private static final int SYNC_QUALITY_SYNC_COUNT_MASK = 0xf0;
    private static final int SYNC_QUALITY_RSSI_LEVEL_MASK = 0x0c;
    private static final int SYNC_QUALITY_LQI_LEVEL_MASK  = 0x03;
    private static final int SYNC_QUALITY_SYNC_COUNT_FACTOR = 16;
    private static final int SYNC_QUALITY_SYNC_COUNT_MAX = 15;
    private static final int DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT = 4;

    private final int syncQuality;

    public static SyncQuality valueOf(String syncQualityString){
        return new SyncQuality(Integer.parseInt(syncQualityString));
    }

    public SyncQuality(int syncQuality){
        if (syncQuality < 0 || syncQuality > 255){
            throw new IllegalArgumentException("Sync quality is out of valid range");
        }
        this.syncQuality = syncQuality;
    }

    public byte toByte() {
        // Values 128 to 255 become negative bytes, e.g. 200 gives -56.
        return (byte)(this.syncQuality & 0xff);
    }

    public int getSyncQualityValue() {
        return this.syncQuality;
    }

    public int getContinuousSyncCount() {
        // Example: 0x35 has high nibble 3, so the count is 3 * 16 = 48.
        return ((syncQuality & SYNC_QUALITY_SYNC_COUNT_MASK) >> 4 ) * SYNC_QUALITY_SYNC_COUNT_FACTOR;
    }

    public int getContinuousSyncMinutes(WakeupProfile wakeupProfile) {
        return ((syncQuality & SYNC_QUALITY_SYNC_COUNT_MASK) >> 4 ) * getSyncCountMinutesPerCount(wakeupProfile);
    }

    public boolean isContinuousSyncCountExceeded() {
        // True only when the nibble is 15, the largest value its four bits can hold.
        return ((syncQuality & SYNC_QUALITY_SYNC_COUNT_MASK) >> 4) == SYNC_QUALITY_SYNC_COUNT_MAX;
    }

    public String getContinuousSyncTimeString(WakeupProfile wakeupProfile) {
        if (isContinuousSyncCountExceeded())
            return String.format("> %d minutes", this.getContinuousSyncMinutes(wakeupProfile));
        // Example with the default of four minutes per count: nibble 3 gives "12 to 16 minutes",
        // and nibble 15 gives "> 60 minutes" from the branch above.
        return String.format("%d to %d minutes", this.getContinuousSyncMinutes(wakeupProfile), this.getContinuousSyncMinutes(wakeupProfile) + this.getSyncCountMinutesPerCount(wakeupProfile));
    }

    /**
     * Scales the default of 4 minutes per count: QUARTER 1, HALF 2, NORMAL 4, DOUBLE 8, QUAD 16,
     * EIGHTH 32. Null, or a constant not listed, falls back to 4.
     */
    private int getSyncCountMinutesPerCount(WakeupProfile wakeupProfile) {
        if (wakeupProfile == null)
            return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT;
        switch (wakeupProfile) {
            case QUARTER:
                return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT / 4;
            case HALF:
                return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT / 2;
            case NORMAL:
                return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT;
            case DOUBLE:
                return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT * 2;
            case QUAD:
                return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT * 4;
            case EIGHTH:
                return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT * 8;
        }
        return DEFAULT_SYNC_QUALITY_SYNC_COUNT_MINUTES_PER_COUNT;
    }

    public LinkQuality getSyncRssiLevel() {
        // Example: 0x35 masked with 0x0c is 0x04, and shifting right by 2 gives level 1; the LQI
        // bits below give 0x35 & 0x03 = 1.
        return LinkQuality.valueOf((syncQuality & SYNC_QUALITY_RSSI_LEVEL_MASK) >> 2);
    }

    public LinkQuality getSyncLqiLevel() {
        return LinkQuality.valueOf(syncQuality & SYNC_QUALITY_LQI_LEVEL_MASK);
    }

    // reported sync quality is minimum of RSSI and LQI quality levels
    public LinkQuality getSyncQualityLevel() {
        int rssiQuality = getSyncRssiLevel().getQualityLevel();
        int lqiQuality = getSyncLqiLevel().getQualityLevel();
        return LinkQuality.valueOf(Math.min(rssiQuality, lqiQuality));
    }

    @Override
    public String toString() {
        return this.getSyncQualityLevel().toString();
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) return true;
        if(!(other instanceof SyncQuality)) return false;
        SyncQuality that = (SyncQuality)other;
        return this.syncQuality == that.syncQuality;
    }

    @Override
    public int hashCode() {
        return this.syncQuality;
    }

}
