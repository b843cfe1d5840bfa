package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents a task that can be accessed to set some settings on the {@link at.draverel.esl.core.ImageSink}.
 */
public class SetConfigTask extends ExecutableTask {

    private final Map<LabelConfig, Integer> configs;

    /**
     * Creates a new set config task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     * @param configs              The collections of settings that should be set.
     */
    public SetConfigTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, Map<LabelConfig, Integer> configs) {
        this(labelId, priority, externalId, null, abortAllWaitingTasks, configs);
    }

    public SetConfigTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean abortAllWaitingTasks, Map<LabelConfig, Integer> configs) {
        super(labelId, priority, externalId, correlationId, abortAllWaitingTasks, null);
        // The map is copied, so later changes by the caller do not reach the task. Each setting
        // holds exactly one value.
        this.configs = new HashMap<>(configs);
    }

    /**
     * "id=value" pairs joined by ';', as the update status and the label data resource read them back.
     */
    @Override
    public String getData() {
        List<String> entries = new ArrayList<>();
        for (Map.Entry<LabelConfig, Integer> entry : configs.entrySet()) {
            entries.add(entry.getKey().getConfigId() + "=" + entry.getValue());
        }
        return StringUtils.join(entries, ";");
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.SET_CONFIG;
    }

    /**
     * @return The collections of settings that should be set.
     */
    public Map<LabelConfig, Integer> getConfigs() {
        // A read-only view of the copy. Callers cannot add or change settings through it.
        return Collections.unmodifiableMap(configs);
    }
}
