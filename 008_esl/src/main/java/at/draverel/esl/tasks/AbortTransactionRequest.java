package at.draverel.esl.tasks;

/**
 * This class represents an abort request for a specific transaction.
 */
public class AbortTransactionRequest implements AbortRequest {

    /**
     * A primitive long, so a transaction ID is always present. Unlike AbortTaskRequest, it can
     * never be null.
     */
    private final long transactionId;

    /**
     * Creates a new abort request for a specific transaction.
     *
     * @param transactionId The ID of the transaction that should be aborted.
     */
    public AbortTransactionRequest(long transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * @return The ID of the transaction that should be aborted.
     */
    public long getTransactionId() {
        return transactionId;
    }
}
