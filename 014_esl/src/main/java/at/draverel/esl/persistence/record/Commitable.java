/*
 * Contract that adds a readable and settable transmission id, commit state and commit message to
 * an Identifiable record, implemented by BaseRecord.
 */
package at.draverel.esl.persistence.record;

public interface Commitable extends Identifiable {
	
	Long getTransmissionId();
	
	void setTransmissionId(Long transmissionId);
	
	CommitState getCommitState();
	
	void setCommitState(CommitState commitState);

	String getCommitMessage();
	
	void setCommitMessage(String commitMessage);

}
