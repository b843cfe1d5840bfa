/*
 * Wraps one Hibernate Session and its current transaction, and converts exceptions from query
 * creation, listing, batched reads, batched deletes and bulk updates into DatasetException.
 * startTransaction stores the session and the transaction together. Subclasses call it again after
 * a commit, so later calls act on whatever was stored last. Batched reads and deletes scroll a
 * cursor that is closed on success and, after a failure, in finally.
 */
package at.draverel.esl.persistence.transaction;

import at.draverel.esl.persistence.BatchQueryCallback;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

public class ORMTransaction<UNUSED> implements Transaction<UNUSED> {

	/**
	 * Used by the one-argument deleteFromQuery overloads, which flush after every 1000 deletes.
	 */
	private final static int DEFAULT_BATCH_SIZE = 1000;

	static ESLLogger logger = ESLLogger.getLogger(ORMTransaction.class);

	public static ORMTransaction<?> fromTransaction(Transaction<?> transaction) {
		return (ORMTransaction<?>) transaction;
	}

	private Session session;
	/**
	 * Replaced together with session in startTransaction. commit, rollback and isCommitted use the
	 * one stored last.
	 */
	private org.hibernate.Transaction hibernateTransaction;

	public ORMTransaction(Session session) throws DatasetException {
		startTransaction(session);
	}

    /**
     * Called by the constructor and by subclasses after each commit. A failure to begin is wrapped
     * in DatasetException.
     */
    protected void startTransaction(Session session) throws DatasetException {
        try {
            this.session = session;
            this.hibernateTransaction = session.beginTransaction();
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }

    @Override
    public void commit() throws DatasetException {
        try {
            hibernateTransaction.commit();
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }

    @Override
    public void rollback() throws DatasetException {
        try {
            // Only an active transaction is rolled back, so a call after commit does nothing.
            // Errors are logged rather than thrown, so callers can roll back inside a catch and
            // still rethrow their original exception.
            if (hibernateTransaction.isActive()) {
                hibernateTransaction.rollback();
            }
        } catch (Exception exc) {
            logger.warn("Could not rollback transaction: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    public void closeSession() throws DatasetException {
        if (session != null) {
            try {
                session.close();
            } catch (Exception exception) {
                throw new DatasetException(exception);
            }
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

	public Criteria createCriteria(Class<?> recordClass) throws DatasetException {
		try {
			return session.createCriteria(recordClass);
		} catch (Exception exc) {
			throw new DatasetException(exc);
		}
	}

	public <T> List<T> query(Query query, Class<T> recordClass) throws DatasetException {
		try {
			return query.list();
		} catch (Exception exc) {
			throw new DatasetException(exc);
		}
	}

	public <T> List<T> query(Criteria criteria, Class<?> recordClass) throws DatasetException {
		try {
			List<T> result = criteria.list();
			return result;
		} catch (Exception exc) {
			throw new DatasetException(exc);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> int batchQuery(Query query, int batchSize, BatchQueryCallback<T> callback) throws DatasetException {
		int recordCount = 0;
		List<T> records = null;
		ScrollableResults cursor = null;
		try {
			cursor = query.scroll();
			while (cursor.next()) {
				if (records == null) {
					records = new ArrayList<>();
				}
				T record = (T) cursor.get(0);
				recordCount++;
				records.add(record);
				if (records.size() % batchSize == 0) {
					callback.recordsQueried(records);
					// A new list is started for each batch, so the callback may keep the one it
					// received.
					records = null;
				}
			}
			if (records != null && records.size() > 0) {
				callback.recordsQueried(records);
				records = null;
			}
			// Closed and nulled here, so finally only closes a cursor that an exception left open.
			tryCloseCursor(cursor);
			cursor = null;
			return recordCount;
		} catch (Exception exc) {
			throw new DatasetException(exc);
		} finally {
			tryCloseCursor(cursor);
		}
	}

	/**
	 * Pages with setMaxResults and setFirstResult, one query per page, until a page comes back
	 * empty. With batchSize 100 and 250 rows, offsets 0, 100 and 200 give 100, 100 and 50 rows,
	 * offset 250 gives none, and 250 is returned. The flush after each callback writes its pending
	 * changes before the next page.
	 */
	public <C> int batchQuery(Criteria criteria, int batchSize, BatchQueryCallback<C> callback) throws DatasetException {
		int recordCount = 0;
		List<C> records = null;
		criteria.setMaxResults(batchSize);
		try {
			while ((records = criteria.list()).size() > 0) {
				recordCount += records.size();
				callback.recordsQueried(records);
				criteria.setFirstResult(recordCount);
				session.flush();
			}

			return recordCount;
		} catch (Exception exc) {
			throw new DatasetException(exc);
		}
	}

	public int deleteFromQuery(Criteria criteria) throws DatasetException {
		return deleteFromQuery(criteria, DEFAULT_BATCH_SIZE);
	}

	/**
	 * Deletes each scrolled record through the session and flushes every batchSize deletes. With
	 * batchSize 1000 and 2500 rows, flushes follow the 1000th and 2000th deletes, and the last 500
	 * wait for a later flush.
	 */
	public int deleteFromQuery(Criteria criteria, int batchSize) throws DatasetException {
		ScrollableResults cursor = null;
		try {
			int deletedRows = 0;
			cursor = criteria.scroll();
			while (cursor.next()) {
				Object record = cursor.get(0);
				session.delete(record);
				deletedRows++;
				if (deletedRows % batchSize == 0) {
					logger.debug("Deleted batch of %d rows (total %d rows)", batchSize, deletedRows);
					session.flush();
				}
			}
			tryCloseCursor(cursor);
			cursor = null;
			return deletedRows;
		} catch (Exception exc) {
			throw new DatasetException(exc);
		} finally {
			tryCloseCursor(cursor);
		}
	}

	public int deleteFromQuery(Query query) throws DatasetException {
		return deleteFromQuery(query, DEFAULT_BATCH_SIZE);
	}

	/**
	 * Same as the Criteria overload, but the rows come from column 0 of a query's results.
	 */
	public int deleteFromQuery(Query query, int batchSize) throws DatasetException {
		ScrollableResults cursor = null;
		try {
			int deletedRows = 0;
			cursor = query.scroll();
			while (cursor.next()) {
				Object record = cursor.get(0);
				session.delete(record);
				deletedRows++;
				if (deletedRows % batchSize == 0) {
					logger.debug("Deleted batch of %d rows (total %d rows)", batchSize, deletedRows);
					session.flush();
				}
			}
			tryCloseCursor(cursor);
			cursor = null;
			return deletedRows;
		} catch (Exception exc) {
			throw new DatasetException(exc);
		} finally {
			tryCloseCursor(cursor);
		}
	}

	/**
	 * uniqueResult gives null for no row, and cast keeps the null. Several rows or a result of the
	 * wrong type end as DatasetException.
	 */
	public <T> T querySingleRow(Query query, Class<T> recordClass) throws DatasetException {
		try {
			Object result = query.uniqueResult();
			return recordClass.cast(result);
		} catch (Exception exc) {
			throw new DatasetException(exc);
		}
	}

	public int queryCount(Query countQuery) throws DatasetException {
		try {
			// Expects one numeric result such as count(*). A null result throws
			// NullPointerException, which is wrapped like other errors, and intValue narrows
			// larger values.
			int count = ((Number) countQuery.uniqueResult()).intValue();
			return count;
		} catch (Exception exc) {
			throw new DatasetException(exc);
		}
	}

	public int executeUpdate(Query updateQuery) throws DatasetException {
		try {
			int updatedRows = updateQuery.executeUpdate();
			return updatedRows;
		} catch (Exception exc) {
			throw new DatasetException(exc);
		}
	}

	public Session getSession() {
		return session;
	}

	private void tryCloseCursor(ScrollableResults cursor) throws DatasetException {
		if (session != null && session.isOpen() && cursor != null) {
			try {
				cursor.close();
				cursor = null;
			} catch (Exception exc) {
				throw new DatasetException(exc);
			}
		}
	}

    @Override
    public boolean isCommitted() {
        // Reports on the transaction stored last, which after a subclass restart is the new one.
        return hibernateTransaction.wasCommitted();
    }

    /**
     * These single-record methods call the session directly. Hibernate's runtime exceptions are
     * not wrapped and nothing is committed here.
     */
    public void saveOrUpdate(Object record) throws DatasetException {
        session.saveOrUpdate(record);
    }

    public void save(Object record) throws DatasetException {
        session.save(record);
    }

    public void delete(Object record) throws DatasetException {
        session.delete(record);
    }

    public void update(Object record) throws DatasetException {
        session.update(record);
    }

    public void refresh(Object record) throws DatasetException {
        session.refresh(record);
    }

    public void clear() throws DatasetException {
        session.clear();
    }

    public <T> T merge(T record) throws DatasetException {
        return (T) session.merge(record);
    }

}
