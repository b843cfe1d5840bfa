/*
 * Lets TaskGenerationListener instances subscribe to and unsubscribe from task generation
 * callbacks.
 */
package at.draverel.esl.processing;

public interface TaskGenerationNotifier {
								   
	void registerTaskGenerationListener(TaskGenerationListener listener);
	
	void unregisterTaskGenerationListener(TaskGenerationListener listener);
	
}
