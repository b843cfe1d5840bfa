/*
 * Adds positional access, lookup by id without a transaction, and a record count to Dataset.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.persistence.record.Commitable;

public interface IndexedDataset<T extends Commitable> extends Dataset<T> {

    public T getRecord(int index);

    public T getRecordById(long id);

    public int size();
}
