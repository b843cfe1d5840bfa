/*
 * Factory for new Transaction instances; creation can fail with DatasetException.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.persistence.DatasetException;

public interface TransactionSupplier {

    public Transaction<?> newTransaction() throws DatasetException;
}
