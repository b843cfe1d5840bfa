/*
 * Runs bulk updates and query-driven deletes, committing after each such call and at once
 * beginning a fresh transaction, so every cleanup step is saved on its own. On Derby the JDBC
 * connection is switched to read-uncommitted isolation at construction and again after every
 * restart. A failed commit is rolled back and rethrown without starting a new transaction.
 */
package at.draverel.esl.persistence.transaction;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.maintenance.DatabaseUtils;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

public class DatabaseCleanupTransaction<UNUSED> extends ORMTransaction<UNUSED> {
    private final SessionFactory sessionFactory;

    public DatabaseCleanupTransaction(SessionFactory sessionFactory) throws DatasetException {
        super(sessionFactory.getCurrentSession());
        this.sessionFactory = sessionFactory;
        // The isolation change comes after the transaction has begun, because the superclass
        // constructor runs first.
        changeIsolationLevel(getSession());
    }

    /**
     * The next transaction is begun only after a successful commit. On failure the method rolls
     * back and rethrows, leaving no new transaction begun.
     */
    private void commitAndStart() throws DatasetException {
        try {
            commit();
        } catch (DatasetException exc) {
            rollback();
            throw exc;
        }
        startTransaction(sessionFactory.getCurrentSession());
        // Applied again so each following step also runs read-uncommitted on Derby.
        changeIsolationLevel(getSession());
    }

    private void changeIsolationLevel(Session session) throws DatasetException {
        try {
            // Other databases keep their configured isolation level. Hibernate and JDBC failures
            // alike become DatasetException.
            if (DatabaseUtils.isDerbyDatabase(session)) {
                session.connection().setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            }
        } catch (HibernateException exc) {
            throw new DatasetException(exc);
        } catch (SQLException exc) {
            throw new DatasetException(exc);
        }
    }

    @Override
    public int executeUpdate(Query updateQuery) throws DatasetException {
        // The row count is taken before the commit, so a failed commit throws instead of returning
        // it.
        int recordCount = super.executeUpdate(updateQuery);
        commitAndStart();
        return recordCount;
    }

    @Override
    public int deleteFromQuery(Criteria criteria, int batchSize) throws DatasetException {
        int recordCount = super.deleteFromQuery(criteria, batchSize);
        commitAndStart();
        return recordCount;
    }

    @Override
    public int deleteFromQuery(Query query, int batchSize) throws DatasetException {
        int recordCount = super.deleteFromQuery(query, batchSize);
        commitAndStart();
        return recordCount;
    }

}
