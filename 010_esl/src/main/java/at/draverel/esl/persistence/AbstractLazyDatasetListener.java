/*
 * Defers dataset change handling: the three listener callbacks only remember the latest record and
 * its action, and apply later forwards that one pending change to the matching abstract handler.
 * Each callback overwrites the previous one, so an insert followed by a delete before apply
 * reaches only onRecordDelete.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Identifiable;

public abstract class AbstractLazyDatasetListener<T extends Identifiable> implements DatasetListener<T> {

    private DatasetAction action;
    private T record;

    public AbstractLazyDatasetListener() {
        super();
    }

    @Override
    public void recordInsert(T record, Transaction<?> transaction) throws DatasetException {
        this.record = record;
        action = DatasetAction.INSERT;
    }

    @Override
    public void recordUpdate(T record, Transaction<?> transaction) throws DatasetException {
        this.record = record;
        action = DatasetAction.MODIFY;
    }

    @Override
    public void recordDelete(T record, Transaction<?> transaction) throws DatasetException {
        this.record = record;
        action = DatasetAction.DELETE;
    }

    /**
     * Expects at least one callback to have run, since it switches on the stored action; the
     * pending state is not cleared, so calling apply twice runs the same handler again.
     */
    public void apply() throws DatasetException {
        switch (action) {
            case DELETE:
                onRecordDelete(record);
                break;
            case INSERT:
                onRecordInsert(record);
                break;
            case MODIFY:
                onRecordUpdate(record);
                break;
            default:
                break;
        }
    }
    
    public abstract void onRecordInsert(T record) throws DatasetException;

    public abstract void onRecordUpdate(T record) throws DatasetException;

    public abstract void onRecordDelete(T record) throws DatasetException;

}
