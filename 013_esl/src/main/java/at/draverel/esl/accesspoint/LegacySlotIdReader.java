/*
 * Turns the one-byte slot numbers read from the frame stream into a running slot id that counts,
 * modulo 4, how many times the numbering has wrapped past 255. getSlotId expects slots in order
 * and walks over any skipped numbers so that a wrap is still noticed. reset returns the state to
 * what it was before the first call.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.command.SyncPacket;
import at.draverel.esl.accesspoint.serial.FrameInputStream;

import java.io.IOException;

public class LegacySlotIdReader implements SlotIdReader {

    private static final int LEGACY_SLOT_COUNT = 256;

    private int multiplier = 0;
    /**
     * -1 means no slot has been seen yet. The first call then only records the slot, without
     * touching the multiplier or the wrap flag.
     */
    private int lastRequestedSlotId = -1;
    private boolean updateMultiplier = false;

    @Override
    public int readRawSlotId(FrameInputStream inputStream) throws IOException {
        return inputStream.readWord();
    }

    @Override
    public SlotId getSlotId(int rawSlotId) {
        if (lastRequestedSlotId >= 0) {
            // Steps through skipped numbers one by one. From last 254 to raw 1 it passes 255 and
            // then 0, so the multiplier rises by one and the result is 1 + 256 = 257. The loop
            // ends only when rawSlotId lies in 0..255, and a repeated slot number walks a full
            // cycle.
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

        // The flag delays the increment to the slot after 255, not 255 itself, and the modulo
        // keeps returned ids within 0..1023.
        updateMultiplier = (newSlotId == 255);
    }
    
    @Override
    public int getSlotInfoWord(int rawSlotId, SyncPacket syncPacket) {
        return rawSlotId; 
    }

    @Override
    public int getSlotInfoWordForThinAp(int slotId, SyncPacket syncPacket) {
        return slotId & 0xFF;
    }

    @Override
    public int getSlotInfoWordForEmptySync(int syncProfileId) {
        return 0;
    }

    @Override
    public int getSlotIdForThinAp(int slotId) {
        return slotId & 0xFF;
    }

    public void reset() {
        multiplier = 0;
        lastRequestedSlotId = -1;
        updateMultiplier = false;
    }

}
