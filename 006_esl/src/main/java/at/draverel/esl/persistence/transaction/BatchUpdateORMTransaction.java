/*
 * Counts the writes made through this transaction and commits after every updateBatchSize-th one.
 * It then begins a new transaction on the factory's current session, so long write runs are split
 * into fixed-size commits. Writes after the last full batch stay uncommitted until the caller
 * commits.
 */
package at.draverel.esl.persistence.transaction;

import at.draverel.esl.persistence.DatasetException;

import org.hibernate.SessionFactory;

public class BatchUpdateORMTransaction<UNUSED> extends ORMTransaction<UNUSED> {
    private final SessionFactory sessionFactory;
    private final int updateBatchSize;
    /**
     * Counts writes over the whole life of this object and is only ever incremented. The modulo
     * test therefore fires at each multiple of the batch size.
     */
    private int currentBatchSize = 0;

    public BatchUpdateORMTransaction(SessionFactory sessionFactory, int updateBatchSize) throws DatasetException {
        super(sessionFactory.getCurrentSession());
        this.sessionFactory = sessionFactory;
        this.updateBatchSize = updateBatchSize;
    }

    private void checkBatchSize() throws DatasetException {
        // With updateBatchSize 3, counts 3, 6 and 9 trigger a commit. A size of zero makes the
        // modulo throw ArithmeticException.
        if (currentBatchSize % updateBatchSize == 0) {
            try {
                commit();
            } catch (DatasetException exc) {
                rollback();
                throw exc;
            }
            // Replaces the stored session and transaction, so later writes and the caller's commit
            // belong to the next batch.
            startTransaction(sessionFactory.getCurrentSession());
        }
    }

    @Override
    public void saveOrUpdate(Object record) throws DatasetException {
        super.saveOrUpdate(record);
        currentBatchSize++;
        checkBatchSize();
    }

    @Override
    public void save(Object record) throws DatasetException {
        super.save(record);
        currentBatchSize++;
        checkBatchSize();
    }

    @Override
    public void delete(Object record) throws DatasetException {
        super.delete(record);
        currentBatchSize++;
        checkBatchSize();
    }

    @Override
    public void update(Object record) throws DatasetException {
        super.update(record);
        currentBatchSize++;
        checkBatchSize();
    }

    @Override
    public <T> T merge(T record) throws DatasetException {
        T merged = super.merge(record);
        currentBatchSize++;
        checkBatchSize();
        return merged;
    }
}
