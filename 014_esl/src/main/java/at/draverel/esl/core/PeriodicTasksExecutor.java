/*
 * Work unit that ReloadRunner repeats via performPeriodicTasks until isFinished reports true.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.Shutdownable;

public interface PeriodicTasksExecutor
        extends Shutdownable {

    void performPeriodicTasks() throws InterruptedException;

    boolean isFinished();
}
