/*
 * Wraps a data command with two slot counters: blocked slots count down to zero, and transmission
 * slots count up while a command is present. EMPTY has no command, so isEmpty is true and its
 * address, id and transmission count read as null or zero.
 */
package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.accesspoint.command.DataCommand;
import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class ActiveDataCommand {
    public static ActiveDataCommand EMPTY = new ActiveDataCommand();

    private final SlotId slotId;
    private final DataCommand dataCommand;

    /** Number of slots that are still blocked. */
    private int blockedSlots;

    /** Number of slots counted while this command was active. */
    private int transmissionSlots;

    private ActiveDataCommand() {
        dataCommand = null;
        slotId = null;
        blockedSlots = 0;
        transmissionSlots = 0;
    }

    /**
     * Leaves blockedSlots at its default of zero; only the minUsablePacketsPerSlot constructor
     * sets it.
     */
    public ActiveDataCommand(DataCommand dataCommand) {
        this.dataCommand = dataCommand;
        this.slotId = null;
        transmissionSlots = 0;
    }

    public ActiveDataCommand(DataCommand dataCommand, SlotId slotId) {
        this.dataCommand = dataCommand;
        this.slotId = slotId;
        transmissionSlots = 0;
    }

    public ActiveDataCommand(DataCommand dataCommand, int minUsablePacketsPerSlot) {
        this.dataCommand = dataCommand;
        this.slotId = null;
        blockedSlots = dataCommand.getBlockedSlots(minUsablePacketsPerSlot);
        transmissionSlots = 0;
    }

    public boolean isEmpty() {
        return dataCommand == null;
    }

    public SlotId getSlotId() {
        return slotId;
    }

    public DataCommand getDataCommand() {
        return dataCommand;
    }

    public int getBlockedSlots() {
        return blockedSlots;
    }

    public int getTransmissionSlots() {
        return dataCommand != null ? transmissionSlots : 0;
    }


    public void countSlot() {
        /* Count down the blocked slots and count the slot as transmission slot if there is a command. */
        if(blockedSlots > 0) {
            // Floored at zero: with blockedSlots at 2, three calls give 1, 0, 0 while
            // transmissionSlots reaches 3.
            blockedSlots--;
        }

        // On EMPTY neither counter moves, because its blockedSlots is 0 and it has no command, so
        // calling countSlot on it changes nothing.
        if(dataCommand != null) {
            ++transmissionSlots;
        }
    }

    public Address getAddress() {
        return dataCommand != null ? dataCommand.getAddress() : null;
    }

    public UUID getCommandId() {
        return dataCommand != null ? dataCommand.getId() : null;
    }
}
