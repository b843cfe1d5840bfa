package at.draverel.esl.processing;

import at.draverel.esl.tasks.Task;

import java.util.Collection;

/**
 * A listener that listens for added tasks to the task processor. 
 */
public interface AddTaskListener {
    
    /**
     * Called when new tasks has been added to the task queue.
     * 
     * @param addedTasks collection of tasks added to the processor
     * @param maxRetryCount retry count used for these tasks
     */
    void taskAdded(Collection<? extends Task> addedTasks, int maxRetryCount);
    
}
