package at.draverel.esl.accesspoint;

/**
 * Listener interface to react on access point messages
 */
public interface AccessPointEventListener {

    /**
     * Notifies the listener about the arrival of new update tasks.
     */
    void tasksAdded();

    /**
     * Notifies the listener about an UART error.
     */
    void uartError();

    /**
     * Notifies the listener about a detected access point problem.
     */
    void problemDetected(AccessPointProblem problem);
}
