/*
 * Task that makes a label's LEDs flash as described by a LabelLED. Its three constructors chain
 * down to the full one, filling any missing retry window or correlation id with null. getData()
 * serialises the LED settings into a single key=value string.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.flashing.LabelLED;
import at.draverel.esl.updatetask.TaskPriority;

import com.google.common.base.Joiner;

import java.util.Map;

public class FlashingTask extends ExecutableTask {

    private final LabelLED labelLED;

    public FlashingTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks,
                        LabelLED labelLED) {
        // A null retry window is passed on when none is given.
        this(labelId, priority, externalId, replaceWaitingTasks, labelLED, null);
    }

    public FlashingTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks,
                        LabelLED labelLED, Integer retryValidInMinutes) {
        // Delegates with a null correlation id.
        this(labelId, priority, externalId, null, replaceWaitingTasks, labelLED, retryValidInMinutes);
    }

    public FlashingTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks,
                        LabelLED labelLED, Integer retryValidInMinutes) {
        super(labelId, priority, externalId, correlationId, replaceWaitingTasks, retryValidInMinutes);
        this.labelLED = labelLED;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.FLASHING;
    }

    public LabelLED getLabelLED() {
        return labelLED;
    }

    @Override
    public String getData() {
        Map<String, String> ledData = labelLED.getLEDData();
        // Each map entry becomes key=value, with entries joined by semicolons in the map's
        // iteration order, e.g. {color=red, duration=5} gives "color=red;duration=5". Guava's map
        // joiner throws NullPointerException on a null key or value, since no null substitute is
        // set.
        return Joiner.on(";").withKeyValueSeparator("=").join(ledData);
    }
}
