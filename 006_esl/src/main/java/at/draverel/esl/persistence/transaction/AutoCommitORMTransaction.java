/*
 * Commits right after each single-record write, so every saveOrUpdate, save, delete or update
 * becomes its own unit of work on the session stored in ORMTransaction. No new transaction is
 * begun here after the commit.
 */
package at.draverel.esl.persistence.transaction;

import at.draverel.esl.persistence.DatasetException;

import org.hibernate.Session;

public class AutoCommitORMTransaction<UNUSED> extends ORMTransaction<UNUSED> {
    public AutoCommitORMTransaction(Session session) throws DatasetException {
        super(session);
    }

    @Override
    public void saveOrUpdate(Object record) throws DatasetException {
        // The session call runs first, then the commit. If commit throws, rollback runs before the
        // same exception is rethrown. Rollback only logs its own failures, so the commit error is
        // the one the caller sees.
        try {
            getSession().saveOrUpdate(record);
            commit();
        } catch (DatasetException exc) {
            rollback();
            throw exc;
        }
    }

    @Override
    public void save(Object record) throws DatasetException {
        try {
            getSession().save(record);
            commit();
        } catch (DatasetException exc) {
            rollback();
            throw exc;
        }
    }

    @Override
    public void delete(Object record) throws DatasetException {
        try {
            getSession().delete(record);
            commit();
        } catch (DatasetException exc) {
            rollback();
            throw exc;
        }
    }

    @Override
    public void update(Object record) throws DatasetException {
        try {
            getSession().update(record);
            commit();
        } catch (DatasetException exc) {
            rollback();
            throw exc;
        }
    }

}
