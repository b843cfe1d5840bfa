/*
 * Each write call (save, update, saveOrUpdate and merge) records the UpdateStatus records it
 * receives in a pending list and then hands the record to the batch transaction base. commit runs
 * the base commit first, then hands a copy of the pending list to the waiting task cache. rollback
 * empties the list, so records that were rolled back never reach the cache. The pending list
 * carries state from one call to the next until the next commit or rollback.
 */
package at.draverel.esl.persistence.transaction;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.server.WaitingTaskCache;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SessionFactory;

/**
 * Batch update transaction for task processing. The update status records written in it reach the
 * waiting task cache's structures only when they are committed, batch by batch, so the cache never
 * holds states that a rollback takes back.
 */
public class TaskUpdateTransaction<UNUSED> extends BatchUpdateORMTransaction<UNUSED> {
    private final WaitingTaskCache waitingTaskCache;
    /**
     * Holds the UpdateStatus records written since the last commit or rollback, in write order. A
     * record written twice appears twice.
     */
    private final List<UpdateStatus> modifiedUpdates = new ArrayList<UpdateStatus>();

    public TaskUpdateTransaction(SessionFactory sessionFactory, int updateBatchSize, WaitingTaskCache waitingTaskCache) throws DatasetException {
        super(sessionFactory, updateBatchSize);
        this.waitingTaskCache = waitingTaskCache;
    }

    /**
     * Records of other types, and null, fail the instanceof test, so they reach the base class
     * without being tracked.
     */
    private void track(Object record) {
        if (record instanceof UpdateStatus) {
            modifiedUpdates.add((UpdateStatus) record);
        }
    }

    @Override
    public void commit() throws DatasetException {
        // If the base commit throws, the pending list and the cache are both left untouched.
        super.commit();
        // The list is copied and cleared before the cache is called, so the cache gets its own
        // list and the pending list is already empty even if updateStructures throws.
        List<UpdateStatus> committed = new ArrayList<UpdateStatus>(modifiedUpdates);
        modifiedUpdates.clear();
        waitingTaskCache.updateStructures(committed);
    }

    @Override
    public void rollback() throws DatasetException {
        // The list is cleared before the base rollback, so the pending records are dropped even if
        // that rollback throws.
        modifiedUpdates.clear();
        super.rollback();
    }

    @Override
    public void saveOrUpdate(Object record) throws DatasetException {
        track(record);
        super.saveOrUpdate(record);
    }

    @Override
    public void save(Object record) throws DatasetException {
        track(record);
        super.save(record);
    }

    @Override
    public void update(Object record) throws DatasetException {
        track(record);
        super.update(record);
    }

    @Override
    public <T> T merge(T record) throws DatasetException {
        // The record passed in is tracked, not the instance that merge returns.
        track(record);
        return super.merge(record);
    }
}
