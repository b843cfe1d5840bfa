/*
 * Declares a shutdownable executor that performs tasks while waiting up to a given time.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.Shutdownable;

public interface OneTimeTaskExecutor extends Shutdownable {

    void waitForAndPerformTasks(long waitTimeInMs);
}
