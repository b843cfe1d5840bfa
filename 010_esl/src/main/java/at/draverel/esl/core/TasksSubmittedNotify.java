/*
 * Receives a submitted task transaction together with its priority.
 */
package at.draverel.esl.core;

import at.draverel.esl.type.TaskTransaction;

public interface TasksSubmittedNotify{
    void tasksSubmitted(TaskTransaction taskTransaction, int priority);
}
