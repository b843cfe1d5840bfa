/*
 * Reads a raw slot id as one frame word, wraps it unchanged in SlotId, and builds slot info words
 * with the sync profile id from bit 13 up, bit 11 set and the slot id in the low 10 bits.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.command.SyncPacket;
import at.draverel.esl.accesspoint.serial.FrameInputStream;

import java.io.IOException;

public class DefaultSlotIdReader implements SlotIdReader {
    private static final int COMPATIBILITY_FLAG = 0b1;

    @Override
    public int readRawSlotId(final FrameInputStream is) throws IOException {
        return is.readWord();
    }

    @Override
    public SlotId getSlotId(final int rawSlotId) {
        return new SlotId(rawSlotId);
    }

    @Override
    public int getSlotInfoWord(final int rawSlotId, final SyncPacket syncPacket) {
        // Example: profile 2 and slot 5 give 16384 | 2048 | 5 = 18437; slot ids above 1023 wrap,
        // so 1029 also gives 5.
        return (syncPacket.getSyncProfile().getProfileId() << 13) | 0b1 << 11 | (syncPacket.getSlotId().getId() & 0b11_1111_1111);
    }

    @Override
    public int getSlotInfoWordForThinAp(final int slotId, final SyncPacket syncPacket) {
        return (syncPacket.getSyncProfile().getProfileId() << 13) | 0b1 << 11 | (slotId & 0b11_1111_1111);
    }

    @Override
    public int getSlotInfoWordForEmptySync(final int syncProfileId) {
        return (syncProfileId << 13) | 0b1 << 11;
    }

    @Override
    public int getSlotIdForThinAp(final int slotId) {
        return (slotId & 0b11_1111_1111);
    }
}
