/*
 * Immutable record of one backend task: id, name, argument string, creation, start and end times,
 * and status. The shorter constructors chain into the full one. They set every time to null and
 * the status to UNKNOWN, and they use an id of -1 when none is given.
 */
package at.draverel.esl.admin.platform;

import org.joda.time.DateTime;

public class BackendTaskInfo {

    private final long id;
    private final String taskName;
    private final String taskArguments;
    private final DateTime createTime;
    private final DateTime startTime;
    private final DateTime endTime;
    private final BackendTaskStatus status;

    public BackendTaskInfo(long id, String taskName, String taskArguments, DateTime createTime, DateTime startTime, DateTime endTime, BackendTaskStatus status) {
        this.id = id;
        this.taskName = taskName;
        this.taskArguments = taskArguments;
        this.createTime = createTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
    }

    /**
     * No time is set here, so a task built this way reports isFinished as false until it is
     * rebuilt with an end time.
     */
    public BackendTaskInfo(long id, String taskName, String taskArguments) {
        this(id, taskName, taskArguments, null, null, null, BackendTaskStatus.UNKNOWN);
    }

    /**
     * Passes -1 as the id because none is supplied.
     */
    public BackendTaskInfo(String taskName, String taskArguments) {
        this(-1, taskName, taskArguments);
    }

    public BackendTaskInfo(String taskName) {
        this(-1, taskName, null);
    }

    public long getId() {
        return id;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskArguments() {
        return taskArguments;
    }

    public DateTime getCreateTime() {
        return createTime;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public DateTime getEndTime() {
        return endTime;
    }

    public BackendTaskStatus getStatus() {
        return status;
    }

    /**
     * Only the end time decides this, not the status. For example, a FAILED task with an end time
     * counts as finished, while a task with a null end time does not.
     */
    public boolean isFinished() {
        return endTime != null;
    }

    @Override
    public String toString() {
        return "[id=" + id + ", taskName=" + taskName + ", taskArguments=" + taskArguments + ", createTime=" + createTime + ", startTime=" + startTime + ", endTime=" + endTime + ", status=" + status + "]";
    }

}
