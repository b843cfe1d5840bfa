/*
 * Holds one channel's pending work in two FIFO lists, one for internal-level tasks and one for all
 * others, and tracks the single task it has handed to the executor. The scheduler queues tasks,
 * calls execute to dispatch the next one and calls finished when that one ends. This class does no
 * locking of its own, so its callers serialize access through the scheduler lock.
 */
package at.draverel.toolkit.tcp.scheduling;

import at.draverel.toolkit.log.ESLLogger;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;

public class ChannelTaskInfo {

    private static ESLLogger logger = ESLLogger.getLogger(ChannelTaskInfo.class);

    private final LinkedList<TCPTask> tasks;
    private final LinkedList<TCPTask> internalTasks;
    private final ExecutorService service;
    private TCPTask taskInProgress;


    public ChannelTaskInfo(ExecutorService executorService) {
        this.service = executorService;
        this.tasks = new LinkedList<>();
        this.internalTasks = new LinkedList<>();
        this.taskInProgress = null;
    }

    boolean anyTaskInProgress() {
        return taskInProgress != null;
    }

    boolean hasQueuedTasks() {
        return !tasks.isEmpty() || !internalTasks.isEmpty();
    }

    /**
     * Reads the head of the normal list first and falls back to the internal list, so a channel
     * with a normal task at 500 and an internal one at 200 reports 500. An empty channel reports
     * Long.MAX_VALUE.
     */
    public long getOldestTaskTime() {
        return tasks.isEmpty() ? internalTasks.isEmpty() ? Long.MAX_VALUE : internalTasks.getFirst().getTaskTime() : tasks.getFirst().getTaskTime();
    }

    void queueTask(TCPTask newTask) {
        if (newTask.getTaskLevel() == TCPTaskLevel.INTERNAL) {
            internalTasks.add(newTask);
        } else {
            tasks.add(newTask);
        }
    }

    /**
     * Internal tasks go first regardless of age, and the removed task becomes taskInProgress
     * before it is submitted. With both lists empty nothing happens.
     */
    void execute() {
        if (internalTasks.isEmpty()) {
            if (!tasks.isEmpty()) {
                /* go for the oldest task */
                taskInProgress = tasks.removeFirst();
                service.execute(taskInProgress);
            }
        } else {
            taskInProgress = internalTasks.removeFirst();
            service.execute(taskInProgress);
        }
    }

    /**
     * Compares by identity; a mismatch only logs and leaves taskInProgress set.
     */
    void finished(TCPTask oldTask) {
        if (taskInProgress == oldTask) {
            taskInProgress = null;
        } else {
            logger.error("The task in progress is not the expected task. Something went very wrong!");
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ChannelTaskInfo [tasks=");
        builder.append(tasks.size());
        builder.append(", taskInProgress=");
        builder.append(taskInProgress != null);
        builder.append("]");
        return builder.toString();
    }
}
