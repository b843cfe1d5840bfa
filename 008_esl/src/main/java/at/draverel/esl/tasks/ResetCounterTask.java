package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents a maintenance task that can be sent to the {@link at.draverel.esl.core.ImageSink} to reset counters.
 */
public class ResetCounterTask extends ExecutableTask {

    private final Set<LabelCounter> counters;

    /**
     * Creates a new maintenance task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     * @param counters             The collections of counters to reset.
     */
    public ResetCounterTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, Collection<LabelCounter> counters) {
        this(labelId, priority, externalId, null, abortAllWaitingTasks, counters);
    }

    public ResetCounterTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean abortAllWaitingTasks, Collection<LabelCounter> counters) {
        super(labelId, priority, externalId, correlationId, abortAllWaitingTasks, null);
        // Copied into a set, so duplicates collapse and order is lost. For example, [A, A, B]
        // becomes {A, B}.
        this.counters = new HashSet<>(counters);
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
        return TaskType.RESET_COUNTER;
    }

    /**
     * @return The collections of counters to reset.
     */
    public Collection<LabelCounter> getCounters() {
        // A read-only view of the set. Callers cannot change which counters are reset.
        return Collections.unmodifiableCollection(counters);
    }
}
