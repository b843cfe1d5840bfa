package at.draverel.esl.persistence.record;

/**
 * The outcome of storing or deleting one record, sent back to the client: the record's id, the
 * transmission id it was sent with, and its commit state and message.
 */
public class Commit extends Id {

    public Commit() {
        super();
    }

    public Commit(Long id, Long transmissionId, CommitState commitState, String commitMessage) {
        super(id, transmissionId, commitState, commitMessage);
    }

    @Override
    public String toString() {
        return String.format("Commit id=%s transmission=%s state=%s message=%s", getId(), getTransmissionId(), getCommitState(), getCommitMessage());
    }
}
