/*
 * Abstract base for records that carry a transmission id, a commit state and a commit message next
 * to their own data, while subclasses supply the Identifiable part. The default constructor starts
 * a record as UNCOMMITTED with no transmission id or message, and the full constructor sets all
 * three as given.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.persistence.annotation.Serialize;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

@MappedSuperclass
public abstract class BaseRecord implements Commitable, Serializable {

	private Long transmissionId;

	private CommitState commitState;

	private String commitMessage;
	
	public BaseRecord() {
		this.transmissionId = null;
		this.commitState = CommitState.UNCOMMITTED;
		this.commitMessage = null;
	}
	
	public BaseRecord(Long transmissionId, CommitState commitState, String commitMessage) {
		this.transmissionId = transmissionId;
		this.commitState = commitState;
		this.commitMessage = commitMessage;
	}
	
	@Override
	@Transient
	@Serialize
	public Long getTransmissionId() {
		return transmissionId;
	}
	
	@Override
	public void setTransmissionId(Long transmissionId) {
		this.transmissionId = transmissionId;
	}
	
	@Override
	@Transient
	@Serialize
	public CommitState getCommitState() {
		return commitState;
	}
	
	@Override
	public void setCommitState(CommitState commitState) {
		this.commitState = commitState;
	}

	@Override
	@Transient
	@Serialize
	public String getCommitMessage() {
		return commitMessage;
	}
	
	@Override
	public void setCommitMessage(String commitMessage) {
		this.commitMessage = commitMessage;
	}
	
}
