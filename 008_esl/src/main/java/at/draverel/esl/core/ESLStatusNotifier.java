package at.draverel.esl.core;

/**
 * Provides functionality for {@link UpdateResultListener} to register and unregister.
 *
 */
public interface ESLStatusNotifier {

    /**
     * Registers the given {@link UpdateResultListener}.
     */
    void registerUpdateResultListener(UpdateResultListener listener);

    /**
     * Unregisters a given {@link UpdateResultListener}
     * that has been previously registered via {@link #registerUpdateResultListener(UpdateResultListener)}.
     */
    void unregisterUpdateResultListener(UpdateResultListener listener);
}
