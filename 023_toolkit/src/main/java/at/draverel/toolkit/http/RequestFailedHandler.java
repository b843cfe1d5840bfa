package at.draverel.toolkit.http;

/**
 * Process specific request states (failed or aborted).
 *
 */
public interface RequestFailedHandler {

    /**
     * Called after listeners are notified; requestAborted only when the request reports
     * isAborted().
     */
    void requestFailed();

    void requestAborted();
}
