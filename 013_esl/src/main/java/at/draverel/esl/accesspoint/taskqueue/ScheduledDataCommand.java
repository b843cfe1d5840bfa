/*
 * Pairs a data command with the number of slots it still has to wait, counted down once per slot.
 */
package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.accesspoint.command.DataCommand;

class ScheduledDataCommand {

    private final DataCommand dataCommand;
    private int slotsToSleep;

    public ScheduledDataCommand(DataCommand dataCommand, int slotsToSleep) {
        this.dataCommand = dataCommand;
        this.slotsToSleep = slotsToSleep;
    }

    public DataCommand getDataCommand() {
        return dataCommand;
    }

    public int getSlotsToSleep() {
        return slotsToSleep;
    }

    public int getBlockedSlots(int minUsablePacketsPerSlot) {
        // Sleep plus the command's own need: 3 slots of sleep and a command needing 2 give 5.
        return slotsToSleep + dataCommand.getBlockedSlots(minUsablePacketsPerSlot);
    }

    public void countSlot() {
        // Stops at 0, so a due command stays due however many slots pass.
        if (slotsToSleep > 0)
            --slotsToSleep;
    }
}
