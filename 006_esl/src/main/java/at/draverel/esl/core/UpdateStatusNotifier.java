package at.draverel.esl.core;

/**
 * Interface implemented by informers that broadcast update status changes
 * to registered listeners.
 *
 * @see UpdateStatusListener
 */
public interface UpdateStatusNotifier {

    /**
     * Registered listeners receive the UpdateStatusListener callbacks.
     */
    void registerUpdateStatusListener(UpdateStatusListener listener);

    void unregisterUpdateStatusListener(UpdateStatusListener listener);

}
