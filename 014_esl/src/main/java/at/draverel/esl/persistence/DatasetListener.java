/*
 * Callbacks for inserting, updating and deleting a single identifiable record; each may throw
 * DatasetException.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.persistence.record.Identifiable;

public interface DatasetListener<T extends Identifiable> {

    public void recordInsert(T record) throws DatasetException;
    
    public void recordUpdate(T record) throws DatasetException;
    
    public void recordDelete(T record) throws DatasetException;
    
}
