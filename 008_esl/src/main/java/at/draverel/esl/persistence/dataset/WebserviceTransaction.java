/*
 * Implements Transaction with type argument Void; commit, rollback and closeSession have empty
 * bodies and change no state.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.persistence.DatasetException;

public class WebserviceTransaction implements Transaction<Void> {

	@Override
	public void commit() throws DatasetException {
	}

	@Override
	public void rollback() throws DatasetException {
	}

	@Override
	public void closeSession() throws DatasetException {
	}

	@Override
	public boolean isCommitted() {
		// Stays false even after commit, since nothing records one.
		return false;
	}
}
