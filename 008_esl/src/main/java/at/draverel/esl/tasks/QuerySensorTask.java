package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.LabelSensor;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents a task that can be accessed to query some sensors from the {@link at.draverel.esl.core.ImageSink}.
 */
public class QuerySensorTask extends ExecutableTask {

    private final Collection<LabelSensor> sensors;

    /**
     * Creates a new query sensor task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     * @param sensors              The collections of sensors that should be queried.
     */
    public QuerySensorTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, Collection<LabelSensor> sensors) {
        this(labelId, priority, externalId, null, abortAllWaitingTasks, sensors);
    }

    public QuerySensorTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean abortAllWaitingTasks, Collection<LabelSensor> sensors) {
        super(labelId, priority, externalId, correlationId, abortAllWaitingTasks, null);
        // The collection is copied, so later changes by the caller do not reach the task. Order
        // and duplicates are kept, and a null collection fails here.
        this.sensors = new ArrayList<>(sensors);
    }

    /**
     * The sensor ids joined by ';', as the update status and the label data resource read them back.
     */
    @Override
    public String getData() {
        List<String> ids = new ArrayList<>();
        for (LabelSensor sensor : sensors) {
            ids.add(Integer.toString(sensor.getSensorId()));
        }
        return StringUtils.join(ids, ";");
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.QUERY_SENSOR;
    }

    /**
     * @return The collections of sensors that should be queried.
     */
    public Collection<LabelSensor> getSensors() {
        // A read-only view of the copy. Callers cannot change which sensors the task queries.
        return Collections.unmodifiableCollection(sensors);
    }
}
