/*
 * Callback receiving a batch of generated tasks together with a retry count.
 */
package at.draverel.esl.processing;

import at.draverel.esl.tasks.Task;

import java.util.Collection;

public interface TaskGenerationListener {
								   
	void taskGenerated(Collection<? extends Task> task, int retryCount);
	
}
