/*
 * Callback contract for single-record inserts, updates and deletes, each passed with the
 * transaction it occurred in; implementations can signal failure by throwing DatasetException.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Identifiable;

public interface DatasetListener<T extends Identifiable> {

    public void recordInsert(T record, Transaction<?> transaction) throws DatasetException;

    public void recordUpdate(T record, Transaction<?> transaction) throws DatasetException;

    public void recordDelete(T record, Transaction<?> transaction) throws DatasetException;
}
