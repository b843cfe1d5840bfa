/*
 * Lets UpdateTaskQueueListener instances register and unregister for update task queue
 * notifications.
 */
package at.draverel.esl.core;

public interface UpdateTaskQueueNotifier{
    void registerUpdateTaskQueueListener(UpdateTaskQueueListener changeListener);
    void unregisterUpdateTaskQueueListener(UpdateTaskQueueListener changeListener);
}
