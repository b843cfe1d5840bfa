/*
 * Builds a set-config task that writes one label's temperature offset. The constructor gives the
 * superclass an empty config map, and getConfigs builds a new single-entry map on each call, using
 * the offset the update gives for this task's own label.
 */
package at.draverel.esl.tools.config.task;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.tasks.SetConfigTask;
import at.draverel.esl.tools.config.update.SetTemperatureLabelUpdate;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.HashMap;
import java.util.Map;

public class SetTemperatureTask extends SetConfigTask {

    private final SetTemperatureLabelUpdate update;

    public SetTemperatureTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, SetTemperatureLabelUpdate update) {
        // getConfigs below builds its own map and does not read this empty one.
        super(labelId, priority, externalId, replaceWaitingTasks, new HashMap<LabelConfig, Integer>());
        this.update = update;
    }

    @Override
    public Map<LabelConfig, Integer> getConfigs() {
        Map<LabelConfig, Integer> map = new HashMap<LabelConfig, Integer>();
        map.put(LabelConfig.TEMPERATURE_OFFSET, update.getOffset(getLabelId()));
        return map;
    }
}
