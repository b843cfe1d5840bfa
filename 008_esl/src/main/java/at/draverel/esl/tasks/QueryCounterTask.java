package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents a task that can be accessed to query some counters from the {@link at.draverel.esl.core.ImageSink}.
 */
public class QueryCounterTask extends ExecutableTask {

    private final Collection<LabelCounter> counters;

    /**
     * Creates a new query counter task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     * @param counters             The collections of counters that should be queried.
     */
    public QueryCounterTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, Collection<LabelCounter> counters) {
        this(labelId, priority, externalId, null, abortAllWaitingTasks, counters);
    }

    public QueryCounterTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean abortAllWaitingTasks, Collection<LabelCounter> counters) {
        super(labelId, priority, externalId, correlationId, abortAllWaitingTasks, null);
        // The collection is copied, so later changes by the caller do not reach the task. Order
        // and duplicates are kept, unlike ResetCounterTask.
        this.counters = new ArrayList<>(counters);
    }

    /**
     * The counter ids joined by ';', as the update status and the label data resource read them back.
     */
    @Override
    public String getData() {
        List<String> ids = new ArrayList<>();
        for (LabelCounter counter : counters) {
            ids.add(Integer.toString(counter.getCounterId()));
        }
        return StringUtils.join(ids, ";");
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.QUERY_COUNTER;
    }

    /**
     * @return The collections of counters that should be queried.
     */
    public Collection<LabelCounter> getCounters() {
        // A read-only view of the copy. Callers cannot change which counters the task queries.
        return Collections.unmodifiableCollection(counters);
    }
}
