package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * This class represents a task to ping the {@link at.draverel.esl.core.ImageSink}.
 */
public class PingTask extends ExecutableTask {

    /**
     * Creates a new ping task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     */
    public PingTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks) {
        // Carries no payload. It only passes the caller's values on to ExecutableTask.
        super(labelId, priority, externalId, abortAllWaitingTasks);
    }

    public PingTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean abortAllWaitingTasks, Integer retryValidInMinutes) {
        super(labelId, priority, externalId, correlationId, abortAllWaitingTasks, retryValidInMinutes);
    }

    @Override
    public TaskType getTaskType() {
        // The type is fixed. It is the only thing that sets a ping apart from other executable
        // tasks.
        return TaskType.PING;
    }
}
