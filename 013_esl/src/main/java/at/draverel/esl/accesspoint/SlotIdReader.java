package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.command.SyncPacket;
import at.draverel.esl.accesspoint.serial.FrameInputStream;

import java.io.IOException;

/**
 * Abstracts the slot id calculation, because the FMs and firmware versions change conventions about
 * how some things in the slot ID byte should be interpreted.
 *
 */
public interface SlotIdReader {

    /**
     * Reads the first byte in a frame, the slotInfoWord.
     *
     * @param in input stream
     * @return the first byte
     */
    int readRawSlotId(FrameInputStream in) throws IOException;

    /**
     * The raw slot id is always the first byte in PacketSync or PacketBeacon.
     * It correctly interprets it into a SlotId.
     *
     * @param rawSlotId the first byte of a sync command
     * @return the correctly interpreted first byte.
     */
    SlotId getSlotId(int rawSlotId);

    /**
     * Combines the slot info word from the raw slot ID and the sync command.
     * The slot info word needs to be sent to the GW in order for it to make the
     * decision what to send, which will be sent with the next slot.
     *
     * @param rawSlotId first byte of a PacketSync or PacketBeacon message.
     * @param sync the PacketSync or PacketBeacon
     * @return the slotInfoWord for the update packet
     */
    int getSlotInfoWord(int rawSlotId, SyncPacket sync);
    /**
     * Thin-AP counterpart of getSlotInfoWord, taking the same arguments.
     */
    int getSlotInfoWordForThinAp(int rawSlotId, SyncPacket sync);
    /**
     * Builds a slot info word from the cycle id alone, for a cycle without a sync packet.
     */
    int getSlotInfoWordForEmptySync(int cycleId);
    /**
     * Converts a slot id to the thin-AP convention. It takes and returns plain ints, not SlotId.
     */
    int getSlotIdForThinAp(int slotId);
}
