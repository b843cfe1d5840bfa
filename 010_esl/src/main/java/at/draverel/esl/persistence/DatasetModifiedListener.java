/*
 * Receives a batch of modified records together with the transaction they belong to.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.persistence.dataset.Transaction;

import java.util.Collection;

public interface DatasetModifiedListener<T> {

    public void recordsModified(Collection<T> reocrds, Transaction<?> transaction);
}
