/*
 * Lets UpdateTaskListener instances subscribe to and unsubscribe from update task events.
 */
package at.draverel.esl.core;

public interface UpdateTaskNotifier {
	
	public void registerUpdateTaskListener(UpdateTaskListener listener);
	
	public void unregisterUpdateTaskListener(UpdateTaskListener listener);
	
}
