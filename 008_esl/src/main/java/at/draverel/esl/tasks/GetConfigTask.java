package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents a task that can be accessed to query some settings from the {@link at.draverel.esl.core.ImageSink}.
 */
public class GetConfigTask extends ExecutableTask {

    private final Collection<LabelConfig> configs;

    /**
     * Creates a new get config task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     * @param configs              The collections of settings that should be queried.
     */
    public GetConfigTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, Collection<LabelConfig> configs) {
        this(labelId, priority, externalId, null, abortAllWaitingTasks, configs);
    }

    public GetConfigTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean abortAllWaitingTasks, Collection<LabelConfig> configs) {
        super(labelId, priority, externalId, correlationId, abortAllWaitingTasks, null);
        // The collection is copied, so later changes by the caller do not reach the task. Order
        // and duplicates are kept, and a null collection fails here.
        this.configs = new ArrayList<>(configs);
    }

    /**
     * The setting ids joined by ';', as the update status and the label data resource read them back.
     */
    @Override
    public String getData() {
        List<String> ids = new ArrayList<>();
        for (LabelConfig config : configs) {
            ids.add(Integer.toString(config.getConfigId()));
        }
        return StringUtils.join(ids, ";");
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.GET_CONFIG;
    }

    /**
     * @return The collections of settings that should be queried.
     */
    public Collection<LabelConfig> getConfigs() {
        // A read-only view of the copy. Callers cannot add or remove settings from the task
        // through it.
        return Collections.unmodifiableCollection(configs);
    }
}
