package at.draverel.esl.server.provisioning.configuration;

/**
 * Result status for configuration operations.
 *
 */
public enum SuccessState {
    /**
     * OperationResult starts as NOT_SUCCESSFUL until an operation sets another state.
     */
    SUCCESSFUL, PARTIALLY_SUCCESSFUL, NOT_SUCCESSFUL;
}
