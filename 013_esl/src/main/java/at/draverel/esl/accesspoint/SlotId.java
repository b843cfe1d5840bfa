package at.draverel.esl.accesspoint;

import com.google.common.base.Objects;

/**
 * Represents a slot Id, providing funky methods for slot id related calculations. Wrap-arounds and stuff.
 *
 */
public class SlotId {

    private static final int SLOT_IDS = 1024;

    /** very useful for cycle start checks. */
    public static final SlotId ZERO = new SlotId(0);

    private final int slotId;

    /**
     * @param id slot id, if passed a number above SLOT_IDS. it will wrap around
     */
    public SlotId(int id) {
        // Maps ids from -1024 upward into 0..1023. For example, 1030 gives 6 and -2 gives 1022.
        this.slotId = (id + SLOT_IDS) % SLOT_IDS;
    }

    /**
     * @return slot id;
     */
    public int getId() {
        return slotId;
    }

    /**
     * @param add how many slot ids to add
     * @return a new SlotId adding "add" from the current
     */
    public SlotId next(int add) {
        return new SlotId(slotId + add);
    }

    /**
     * @param sub how many slot ids to subtract
     * @return a new SlotId subtracting "sub" from the current
     */
    public SlotId previous(int sub) {
        // This wraps below zero, so slot 1 minus 2 gives 1023.
        return new SlotId(slotId - sub);
    }

    /**
     * @return next SlotId
     */
    public SlotId next() {
        return next(1);
    }

    /**
     * something goes back two.
     *
     * @return the Slot Id where this slot is being delivered for a reply.
     */
    public SlotId forReply() {
        return previous(2);
    }

    /**
     * @return true if the slot id is 1
     */
    public boolean isOne() {
        return slotId == 1;
    }

    /**
     * is previousCandidate previous to this slot?
     *
     * @param previousCandidate naming speaks for itself, this is the candidate of the previous slot
     * @return true, if previousCandidate is previous to this
     */
    public boolean isNextOf(SlotId previousCandidate) {
        // This wraps, so slot 0 is next of slot 1023.
        return slotId == ((previousCandidate.slotId + 1) % SLOT_IDS);
    }

    /**
     * @param slotId2 to calculate the difference to
     * @return the distance between this slot and the passed one. is SLOT_IDS if its the same
     */
    public int differenceTo(SlotId slotId2) {
        // Counts forward from this slot to slotId2, wrapping past 1023. From 1020 to 4 gives 8. An
        // equal slot gives 1024, never 0.
        if (slotId < slotId2.slotId) { // normal case
            return slotId2.slotId - slotId;
        } else {
            return (slotId2.slotId + SLOT_IDS) - slotId;
        }
    }

    /**
     * Returns true if this slot is empty and can thus never contain a reply.
     * With SLOT_IDS = 2^^n, this is basically true, when the lower byte is full of ones.
     *
     * @return is it possible for this slot to contain a reply?
     */
    public boolean isEmptySlot() {
        // True for 255, 511, 767 and 1023.
        return (slotId & 0xFF) == 0xFF;
    }

    /**
     * A cycle starts when the ID is zero. this is important for waking stuff up.
     *
     * @return true, if this is a cycle start.
     */
    public boolean isCycleStart() {
        return slotId == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(slotId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SlotId other = (SlotId) obj;
        if (slotId != other.slotId) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // For example, 1023 prints as "3FF (1023)".
        return String.format("%03X (%d)", slotId, slotId);
    }
}
