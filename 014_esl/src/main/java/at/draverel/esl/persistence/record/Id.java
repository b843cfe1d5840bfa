/*
 * Record holding only a numeric id, plus the commit fields inherited from BaseRecord.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.persistence.annotation.Serialize;

public class Id extends BaseRecord {

	private Long id;
	
	public Id() {
		this.id = null;
	}
	
	public Id(Long id, Long transmissionId, CommitState commitState, String commitMessage) {
		super(transmissionId, commitState, commitMessage);
		this.id = id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	@Override
	@Serialize
	public Long getId() {
		return id;
	}

	/**
	 * Identifier and name are both the id in decimal, so the id must be set first: unboxing a null
	 * id throws NullPointerException.
	 */
	@Override
	public String getIdentifier() {
		return Long.toString(id);
	}

	@Override
	public String getName() {
		return Long.toString(id);
	}

}
