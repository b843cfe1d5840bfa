package at.draverel.toolkit.tcp.scheduling;

import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.tcp.TCPCommunicationChannel;

/**
 * The task scheduler schedules the different tasks or operations to be performed.
 */
public interface TCPTaskScheduler extends Shutdownable {

    void register(TCPCommunicationChannel commChannel);

    void deregister(TCPCommunicationChannel commChannel);

    /**
     * Hands a task to the scheduler, which decides when and in which order it is executed.
     */
    void addTask(TCPTask newTask);

    /**
     * Must be called once per executed task; TCPThreadPoolExecutor does this in afterExecute.
     */
    void completed(TCPTask completedTask);
}
