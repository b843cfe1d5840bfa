/*
 * Outcome of committing a record, where BaseRecord starts in UNCOMMITTED.
 */
package at.draverel.esl.persistence.record;

public enum CommitState {

	UNCOMMITTED,
	
	INSERTED,
	
	UPDATED,
	
	DELETED,
	
	FAILED;
	
	public boolean isUncommitted() {
		return this == UNCOMMITTED;
	}
	
	public boolean isInserted() {
		return this == INSERTED;
	}
	
	public boolean isUpdated() {
		return this == UPDATED;
	}
	
	public boolean isDeleted() {
		return this == DELETED;
	}
	
	public boolean isFailed() {
		return this == FAILED;
	}
	
	/**
	 * isModified and isUnmodified split the five states with no overlap: the three write outcomes
	 * are modified, while UNCOMMITTED and FAILED are unmodified.
	 */
	public boolean isModified() {
		return this == INSERTED
				|| this == UPDATED
				|| this == DELETED;
	}
	
	public boolean isUnmodified() {
		return this == UNCOMMITTED
				|| this == FAILED;
	}
	
}
