/*
 * Runs queries, counts, deletes and bulk updates on a Hibernate StatelessSession under one
 * transaction that is begun in the constructor. Each of query, queryCount, deleteFromQuery and
 * executeUpdate commits that transaction on success and rolls it back on failure. The
 * query-creating methods leave the transaction open. The caller closes the session with
 * closeSession.
 */
package at.draverel.esl.persistence.transaction;

import at.draverel.esl.persistence.DatasetException;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.StatelessSession;
import org.hibernate.Transaction;

public class StatelessORMTransaction <T> {

    private final StatelessSession session;
    /**
     * Begun once in the constructor and never replaced afterwards.
     */
    private final Transaction transaction;

    public StatelessORMTransaction(StatelessSession session) throws DatasetException {
        try {
            this.session = session;
            this.transaction = session.beginTransaction();
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }

    /**
     * Lists the results and commits before returning them. Any failure, commit included, triggers
     * a rollback and is wrapped in DatasetException.
     */
    public List<T> query(Query query) throws DatasetException {
        try {
            List<T> result = query.list();
            commit();
            return result;
        } catch (Exception exc) {
            rollback();
            throw new DatasetException(exc);
        }
    }

    public void commit() throws DatasetException {
        try {
            transaction.commit();
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }

    /**
     * There is no isActive check here, and errors are thrown as DatasetException rather than
     * logged.
     */
    public void rollback() throws DatasetException {
        try {
            transaction.rollback();
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }

    public Query createSQLQuery(String queryString, Class<?> entityClass) throws DatasetException {
        try {
            return session.createSQLQuery(queryString).addEntity(entityClass);
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }

    public Query createSQLQuery(String queryString) throws DatasetException {
        try {
            return session.createSQLQuery(queryString);
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }

    public Query createQuery(String queryString) throws DatasetException {
        try {
            return session.createQuery(queryString);
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }

    /**
     * Reads one numeric result such as count(*) and narrows it with intValue before committing.
     */
    public int queryCount(Query countQuery) throws DatasetException {
        try {
            int count = ((Number) countQuery.uniqueResult()).intValue();
            commit();
            return count;
        } catch (Exception exc) {
            rollback();
            throw new DatasetException(exc);
        }
    }

    public int deleteFromQuery(Query query) throws DatasetException {
        ScrollableResults cursor = null;
        try {
            // A forward-only scroll reads each row once. A stateless session deletes column 0 of
            // each row right away, without batching or flushing.
            cursor = query.scroll(ScrollMode.FORWARD_ONLY);
            int count = 0;
            while (cursor.next()) {
                Object record = cursor.get(0);
                session.delete(record);
                count++;
            }
            // The cursor is closed before the commit, and nulling it keeps finally from closing it
            // a second time.
            tryCloseCursor(cursor);
            cursor = null;
            commit();
            return count;
        } catch (Exception exc) {
            rollback();
            throw new DatasetException(exc);
        } finally {
            tryCloseCursor(cursor);
        }
    }

    /**
     * Runs a bulk update or delete and returns the affected-row count after the commit.
     */
    public int executeUpdate(Query query) throws DatasetException {
        try {
            int count = query.executeUpdate();
            commit();
            return count;
        } catch (Exception exc) {
            rollback();
            throw new DatasetException(exc);
        }
    }

    /**
     * Close errors become DatasetException.
     */
    public void closeSession() throws DatasetException {
        try {
            session.close();
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }

    /**
     * Closes a non-null cursor without checking whether the session is still open.
     */
    private void tryCloseCursor(ScrollableResults cursor) throws DatasetException {
        if (session != null && cursor != null) {
            try {
                cursor.close();
                cursor = null;
            } catch (Exception exc) {
                throw new DatasetException(exc);
            }
        }
    }
    
}
