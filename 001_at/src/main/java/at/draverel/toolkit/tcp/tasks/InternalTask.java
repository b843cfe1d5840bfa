package at.draverel.toolkit.tcp.tasks;

import at.draverel.toolkit.tcp.scheduling.TCPTask;
import at.draverel.toolkit.tcp.scheduling.TCPTaskLevel;

/**
 * This is a marker class for tasks which are used to trigger internal actions.
 */
public abstract class InternalTask implements TCPTask {

    private final long taskCreationTime;

    /**
     * Every internal task reports a task time of zero, whenever it was created.
     */
    protected InternalTask() {
        this.taskCreationTime = 0;
    }

    @Override
    public long getTaskTime() {
        return this.taskCreationTime;
    }

    @Override
    public TCPTaskLevel getTaskLevel() {
        return TCPTaskLevel.INTERNAL;
    }
}
