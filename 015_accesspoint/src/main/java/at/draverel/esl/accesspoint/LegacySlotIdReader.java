/*
 * Maps raw slot ids from legacy firmware, which are read as one word and cycle through 256 values,
 * onto a wider SlotId range. It does this by counting wrap-arounds in a multiplier that runs from
 * 0 to 3, and reset clears both that count and the last id.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.command.SyncPacket;
import at.draverel.esl.accesspoint.serial.FrameInputStream;

import java.io.IOException;

public class LegacySlotIdReader implements SlotIdReader {

    private static final int LEGACY_SLOT_COUNT = 256;

    private int multiplier = 0;

    private int lastRequestedSlotId = -1;
    private boolean updateMultiplier = false;

    public int readRawSlotId(FrameInputStream inputStream) throws IOException {
        return inputStream.readWord();
    }

    /**
     * Walks every id skipped since the previous call so that a wrap past 255 is never missed. For
     * example, last 254 then raw 1: visiting 255 arms the flag, 0 bumps the multiplier, and the
     * result is 1 + 256 = 257. The first call after a reset only records the id.
     */
    public SlotId getSlotId(int rawSlotId) {
        if (lastRequestedSlotId >= 0) {
            while (rawSlotId != (lastRequestedSlotId + 1) % LEGACY_SLOT_COUNT) {
                lastRequestedSlotId = (lastRequestedSlotId + 1) % LEGACY_SLOT_COUNT;
                updateMultiplier(lastRequestedSlotId);
            }

            updateMultiplier(rawSlotId);
        }

        lastRequestedSlotId = rawSlotId;
        return new SlotId(rawSlotId + LEGACY_SLOT_COUNT * multiplier);
    }

    private void updateMultiplier(int newSlotId) {
        if (updateMultiplier) {
            multiplier++;
            multiplier %= 4;

            updateMultiplier = false;
        }

        updateMultiplier = newSlotId == LEGACY_SLOT_COUNT - 1;
    }

    public int getSlotInfoWord(int rawSlotId, SyncPacket syncPacket) {
        return rawSlotId;
    }
    public void reset() {
        multiplier = 0;
        lastRequestedSlotId = -1;
        updateMultiplier = false;
    }
}
