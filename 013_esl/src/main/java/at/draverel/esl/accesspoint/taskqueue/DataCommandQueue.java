/*
 * Keeps the data commands for the radio link: a FIFO of commands that are each waiting a number of
 * slots, plus at most one active command. countSlot is called once per slot and counts down every
 * waiting command. hasValidScheduledCommand shows when the head is due, and callers then move it
 * out with removeScheduledCommand and setActiveCommand. getBlockedSlots tells how far ahead the
 * queue has claimed slots.
 */
package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.accesspoint.command.DataCommand;
import at.draverel.esl.wireless.Address;

import java.util.ArrayDeque;
import java.util.Deque;

public class DataCommandQueue {

    private final Deque<ScheduledDataCommand> deque;
    /**
     * EMPTY serves as a marker for no active command, checked by identity in isIdle and
     * hasActiveCommand.
     */
    private ActiveDataCommand active;

    public DataCommandQueue() {
        deque = new ArrayDeque<>();
        active = ActiveDataCommand.EMPTY;
    }

    public void scheduleCommand(DataCommand dataCommand, int slotsToSleep) {
        deque.offerLast(new ScheduledDataCommand(dataCommand, slotsToSleep));
    }

    public DataCommand removeScheduledCommand() {
        // Throws NoSuchElementException when nothing is scheduled, so check hasScheduledCommands
        // first.
        return deque.removeFirst().getDataCommand();
    }

    public int getBlockedSlots(int minUsablePacketsPerSlots) {
        // With waiting commands, the newest one decides, giving its remaining sleep plus the slots
        // its own data needs; with none, the active command's count is used.
        return deque.isEmpty() ? active.getBlockedSlots() : deque.peekLast().getBlockedSlots(minUsablePacketsPerSlots);
    }

    public void countSlot() {
        active.countSlot();
        // Every waiting command counts down in the same slot, not just the head.
        for (final ScheduledDataCommand scheduledDataCommand : deque)
            scheduledDataCommand.countSlot();
    }

    public boolean isEmpty() {
        // Looks only at the scheduled commands; an active command does not count.
        return deque.isEmpty();
    }

    public boolean hasScheduledCommands() {
        return !deque.isEmpty();
    }

    public boolean hasValidScheduledCommand() {
        // The head is due only once its sleep has counted down to 0, e.g. scheduled with 2, it
        // becomes due after two countSlot calls.
        return hasScheduledCommands() && deque.peekFirst().getSlotsToSleep() == 0;
    }

    public void setActiveCommand(DataCommand dataCommand, int minUsablePacketsPerSlot) {
        // Replaces any current active command without returning it.
        active = new ActiveDataCommand(dataCommand, minUsablePacketsPerSlot);
    }

    public boolean isIdle() {
        return active == ActiveDataCommand.EMPTY;
    }

    public boolean hasActiveCommand() {
        return active != ActiveDataCommand.EMPTY;
    }

    public DataCommand getActviceCommand() {
        return active.getDataCommand();
    }

    public DataCommand removeActiveCommand() {
        // Kept before the reset so the command can still be returned after the field goes back to
        // EMPTY.
        final ActiveDataCommand result = active;
        active = ActiveDataCommand.EMPTY;
        return result.getDataCommand();
    }

    public Address getActiveLabelAddress() {
        return active.getAddress();
    }
}
