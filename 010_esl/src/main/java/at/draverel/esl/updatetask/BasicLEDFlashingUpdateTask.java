/*
 * Adds the color, pattern and period of a basic LED flashing command to a flashing task's id,
 * address and priority. The subclasses differ only in what they pass as the period, and all three
 * values are fixed at construction.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

public abstract class BasicLEDFlashingUpdateTask extends FlashingUpdateTask {
    private final int color;
    private final int pattern;
    /**
     * Carries minutes for the duration subclass and a repeat count for the repeat-count subclass;
     * this class does not tell them apart.
     */
    private final int period;

    public BasicLEDFlashingUpdateTask(UUID taskId, Address address, TaskPriority priority, int color, int pattern, int period) {
        super(taskId, address, priority);
        this.color = color;
        this.pattern = pattern;
        this.period = period;
    }

    public int getColor() {
        return color;
    }

    public int getPattern() {
        return pattern;
    }

    public int getPeriod() {
        return period;
    }
}
