/*
 * Unit-of-work handle passed through dataset calls, with commit, rollback, session close and a
 * committed-state check.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.persistence.DatasetException;

public interface Transaction<T> {

    public void commit() throws DatasetException;

    public void rollback() throws DatasetException;

    public void closeSession() throws DatasetException;

    public boolean isCommitted();
    
}
