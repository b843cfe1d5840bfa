package at.draverel.esl.persistence.dataset;

import at.draverel.esl.persistence.record.Commitable;

/**
 * Dataset whose locally held records can be reached by row index and by id. Here getRecordCount
 * counts only local records and throws no DatasetException.
 */
public interface IndexedDataset<T extends Commitable> extends Dataset<T>
{
    /**
     * This method returns the record at the specified row.
     *
     * @param rowIndex the row whose record is to be queried
     * @return the record at the specified row
     */
    public T getRecord(int rowIndex);

    /**
     * Returns the record for the given id.
     *
     * @param id a positive id.
     * @return not null record
     */
    public T getRecordById(long id);

    /**
     * Returns the number of records in the local data set.
     *
     * @return The number of records currently available locally. This number does not reflect the number of records currently stored in the
     *         database.
     */
    @Override
    public int getRecordCount();
}
