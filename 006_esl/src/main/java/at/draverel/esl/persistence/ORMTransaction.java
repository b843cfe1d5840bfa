package at.draverel.esl.persistence;

import at.draverel.toolkit.log.ESLLogger;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Database access class for Database RecordSets and Query execution. This class provides the entry point for Queries and Inserting /
 * Updating Data stored in a RecordSet.
 *
 * @param <T>
 *            Class of the RecordSet managed by this ORMTransaction
 */
public class ORMTransaction<T>
{

	/**
	 * Batch size used by the deleteFromQuery overloads that take none.
	 */
	private static final int DEFAULT_BATCH_SIZE = 1000;

	static ESLLogger logger = ESLLogger.getLogger( ORMTransaction.class );

	private final Session session;
	private final Class<T> recordClass;
	private final Transaction transaction;
	private final boolean closeSessionAfterCommit;

	/**
	 * Creates a new ORMTransaction
	 *
	 * @param recordClass
	 *            Dataset record class
	 * @param session
	 *            Hibernate Session
	 *
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public ORMTransaction( Class<T> recordClass, Session session ) throws DatasetException
	{
		this( recordClass, session, false );
	}

	/**
	 * Creates a new ORMTransaction
	 *
	 * @param recordClass
	 *            Dataset record class
	 * @param session
	 *            Hibernate Session
	 * @param closeSession
	 *            boolean if the session got closed after commit/rollback
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public ORMTransaction( Class<T> recordClass, Session session, boolean closeSession ) throws DatasetException
	{
		// When true, every terminal call (query, count, update, delete, batch) and every failed
		// create call closes the session, so the instance serves one operation.
		closeSessionAfterCommit = closeSession;
		try
		{
			this.recordClass = recordClass;
			this.session = session;
			// All operations share the transaction begun here; commit and rollback act on it.
			this.transaction = session.beginTransaction();
		} catch( Exception e )
		{
			throw new DatasetException( e );
		}
	}

	/**
	 * Commits the database Session.
	 *
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public void commit() throws DatasetException
	{
		try
		{
			this.transaction.commit();
		} catch( Exception e )
		{
			throw new DatasetException( e );
		}
	}

	/**
	 * Rolls back the changes done with this session if the transaction is still active
	 *
	 * @throws DatasetException
	 *             Thrown on data access exceptions
	 */
	public void rollback() throws DatasetException
	{
		try
		{
			// Only an active transaction is rolled back. Failures are logged, not thrown, so the
			// exception that triggered the rollback is the one callers see.
			if( this.transaction.isActive() )
				this.transaction.rollback();
		} catch( Exception exc )
		{
			logger.warn( "Could not rollback transaction: %s", exc.getMessage() );
			logger.logExceptionIfDebugEnabled( exc );
		}
	}

	/**
	 * Creates a SQL Query with the given Query String and Entity Class
	 *
	 * @param queryString
	 *            the SQL querystring
	 * @param entityClass
	 *            the entity to be returned by the query
	 *
	 * @return the Query
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public Query createSQLQuery( String queryString, Class<?> entityClass ) throws DatasetException
	{
		Query query = null;
		try
		{
			query = this.session.createSQLQuery( queryString ).addEntity( entityClass );
		} catch( Exception e )
		{
			// On failure an owned session is closed; the transaction is not rolled back here.
			tryCloseSession();
			throw new DatasetException( e );
		}

		return query;
	}

	/**
	 * Creates a SQL Query with the given Query String
	 *
	 * @param queryString
	 *            the SQL querystring
	 * @return the Query
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public Query createSQLQuery( String queryString ) throws DatasetException
	{
		try
		{
			return this.session.createSQLQuery( queryString );
		} catch( Exception e )
		{
			tryCloseSession();
			throw new DatasetException( e );
		}
	}

	/**
	 * Creates a HQL Query with the given Query String
	 *
	 * @param queryString
	 *            the HQL query string
	 *
	 * @return the Query
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public Query createQuery( String queryString ) throws DatasetException
	{
		try
		{
			return this.session.createQuery( queryString );
		} catch( Exception e )
		{
			tryCloseSession();
			throw new DatasetException( e );
		}
	}

	/**
	 * Creates a Criteria Query
	 *
	 * @return the Criteria
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public Criteria createCriteria() throws DatasetException
	{
		return createCriteria( this.recordClass );
	}

	/**
	 * Creates a Criteria Query for the given recordClass
	 *
	 * @param recordClass
	 *            RecordSet class
	 *
	 * @return the Criteria
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public Criteria createCriteria( Class<?> recordClass ) throws DatasetException
	{
		try
		{
			return this.session.createCriteria( recordClass );
		} catch( Exception e )
		{
			tryCloseSession();
			throw new DatasetException( e );
		}
	}

	/**
	 * Queries request to the database using given Query
	 *
	 * @param query
	 *            the Query to be executed
	 * @return result List
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	@SuppressWarnings( "unchecked" )
	public List<T> query( Query query ) throws DatasetException
	{
		try
		{
			// Results are fully loaded before commit; any failure rolls back, and the finally
			// block closes an owned session on both paths.
			List<T> results = query.list();
			commit();
			return results;
		} catch( Exception e )
		{
			rollback();
			throw new DatasetException( e );
		}
		finally
		{
			tryCloseSession();
		}
	}

	/**
	 * Queries request to the database using given Criteria
	 *
	 * @param criteria
	 *            Criteria to be executed
	 * @return result List
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	@SuppressWarnings( "unchecked" )
	public List<T> query( Criteria criteria ) throws DatasetException
	{
		try
		{
			List<T> results = criteria.list();
			commit();
			return results;
		} catch( Exception e )
		{
			rollback();
			throw new DatasetException( e );
		}
		finally
		{
			tryCloseSession();
		}
	}

	/**
	 * Queries data from the database in batches. sets setMaxResults and setFirstResult of given Query
	 *
	 * @param query
	 *            the Query to be executed
	 * @param batchCount
	 *            count of maximum records fetched from database in each batch
	 * @param callback
	 *            reference to the BatchQueryCallback executed to process results from each query
	 * @return total record count queried
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public int batchQuery( Query query, int batchCount, BatchQueryCallback<T> callback ) throws DatasetException
	{
		int totalSize = 0;
		List<T> results = null;
		// Offset paging: with batchCount 1000 and 2500 matching rows, offsets 0, 1000 and 2000
		// return 1000, 1000 and 500 rows, offset 2500 returns none, and 2500 is returned. The
		// callback should not change which rows match, or later offsets shift.
		query.setMaxResults( batchCount );
		try
		{
			while( (results = query.list()).size() > 0 )
			{
				totalSize += results.size();
				callback.recordsQueried( results );
				query.setFirstResult( totalSize );
				// flush session to force and apply changes of current batch to
				// relationship tables
				session.flush();
				// Clearing detaches the batch so memory holds one batch at a time; records passed
				// to the callback are detached once it returns.
				session.clear();
			}
			// One commit covers every batch, so a failure in any batch rolls back the changes
			// flushed by earlier ones.
			commit();
		} catch( Exception e )
		{
			rollback();
			throw new DatasetException( e );
		}
		finally
		{
			tryCloseSession();
		}
		return totalSize;
	}

	/**
	 * Queries data from the database in batches. sets setMaxResults and setFirstResult of given Criteria
	 *
	 * @param criteria
	 *            the Criteria to be executed
	 * @param batchCount
	 *            count of maximum records fetched from database in each batch
	 * @param callback
	 *            reference to the BatchQueryCallback executed to process results from each query
	 * @return total record count queried
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public int batchQuery( Criteria criteria, int batchCount, BatchQueryCallback<T> callback ) throws DatasetException
	{
		int totalSize = 0;
		List<T> results = null;
		// Same offset paging as the Query variant above.
		criteria.setMaxResults( batchCount );
		try
		{
			while( (results = criteria.list()).size() > 0 )
			{
				totalSize += results.size();
				callback.recordsQueried( results );
				criteria.setFirstResult( totalSize );
				// flush session to force and apply changes of current batch to
				// relationship tables
				session.flush();
				session.clear();
			}
			commit();
		} catch( Exception e )
		{
			rollback();
			throw new DatasetException( e );
		}
		finally
		{
			tryCloseSession();
		}
		return totalSize;
	}

	/**
	 * Deletes all records returned by the given Criteria. This function will delete records in batches of 1000 rows.
	 *
	 * @param criteria
	 *            Criteria with records to be deleted
	 * @return total count of deleted records
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public int deleteFromQuery( Criteria criteria ) throws DatasetException
	{
		return deleteFromQuery( criteria, DEFAULT_BATCH_SIZE );
	}

	/**
	 * Deletes all records returned by the given Criteria in batches.
	 *
	 * @param criteria
	 *            Criteria with records to be deleted
	 * @param batchSize
	 *            max batch size
	 * @return total count of deleted records
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public int deleteFromQuery( Criteria criteria, int batchSize ) throws DatasetException
	{
		ScrollableResults results = null;
		try
		{
			int count = 0;
			// Rows are deleted one by one through the session; every batchSize deletes the pending
			// statements are flushed and the context cleared. With batchSize 1000 and 2500 rows,
			// flushes happen at 1000 and 2000 and commit writes the last 500. A batchSize of 0
			// fails with ArithmeticException on the first row, which is rolled back and wrapped.
			results = criteria.scroll();
			while( results.next() )
			{
				// The entity must be the first column of each result row.
				Object object = results.get( 0 );
				session.delete( object );
				count++;

				// flush a batch of updates and release memory:
				if( (count % batchSize) == 0 )
				{
					logger.debug( "Deleted batch of %d rows (total %d rows)", batchSize, count );
					session.flush();
					session.clear();
				}
			}
			// The cursor is closed before commit and nulled so the finally block does not close it
			// twice; on failure the finally block closes it.
			tryCloseCursor( results );
			results = null;
			commit();
			return count;
		} catch( Exception e )
		{
			rollback();
			throw new DatasetException( e );
		}
		finally
		{
			tryCloseCursor(results);
			tryCloseSession();
		}
	}

	/**
	 * Deletes all records returned by the given Query.
	 * This function will delete records in batches of 1000 rows.
	 *
	 * @param query
	 *            Query with records to be deleted
	 * @return total count of deleted records
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public int deleteFromQuery( Query query ) throws DatasetException
	{
		return deleteFromQuery( query, DEFAULT_BATCH_SIZE );
	}

	/**
	 * Deletes all records returned by the given Query in batches
	 *
	 * @param query
	 *            Query with records to be deleted
	 * @param batchSize
	 *            max batch size
	 * @return total count of deleted records
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public int deleteFromQuery( Query query, int batchSize ) throws DatasetException
	{
		ScrollableResults results = null;
		try
		{
			int count = 0;
			// Same per-row deletion, batching and cursor handling as the Criteria variant.
			results = query.scroll();
			while( results.next() )
			{
				Object object = results.get( 0 );
				session.delete( object );
				count++;

				// flush a batch of updates and release memory:
				if( (count % batchSize) == 0 )
				{
					logger.debug( "Deleted batch of %d rows (total %d rows)", batchSize, count );
					session.flush();
					session.clear();
				}
			}
			tryCloseCursor( results );
			results = null;
			commit();
			return count;
		} catch( Exception e )
		{
			rollback();
			throw new DatasetException( e );
		}
		finally
		{
			tryCloseCursor(results);
			tryCloseSession();
		}
	}

	/**
	 * Try closing the ScrollableQuery cursor, and handle the exception.
	 *
	 * @param cursor ScrollableQuery cursor
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	private void tryCloseCursor(ScrollableResults cursor) throws DatasetException {
		// Nothing is closed once the session is closed or when there is no cursor.
		if (this.session != null && this.session.isOpen() && cursor != null) {
			try {
				cursor.close();
				cursor = null;
			} catch (Exception e) {
				throw new DatasetException(e);
			}
		}
	}

	/**
	 * Execute a query which will return a single Object.
	 *
	 * @param query
	 *            Hibernate Query
	 *
	 * @return queried Object or null if no object was found
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public T querySingleRow( Query query ) throws DatasetException
	{
		try
		{
			// uniqueResult gives null for no row, which cast returns unchanged; more than one row
			// or a result of another class fails and is rolled back.
			Object obj = query.uniqueResult();
			commit();
			return recordClass.cast( obj );
		} catch( Exception e )
		{
			rollback();
			throw new DatasetException( e );
		}
		finally
		{
			tryCloseSession();
		}
	}

	/**
	 * Execute a count query
	 *
	 * @param countQuery
	 *            Hibernate count Query
	 *
	 * @return resulting count as int
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public int queryCount( Query countQuery ) throws DatasetException
	{
		try
		{
			// No row yields a null result and fails as a DatasetException; counts above
			// Integer.MAX_VALUE wrap when narrowed to int.
			int count = ((Number) countQuery.uniqueResult()).intValue();
			commit();
			return count;
		} catch( Exception e )
		{
			rollback();
			throw new DatasetException( e );
		}
		finally
		{
			tryCloseSession();
		}
	}

	/**
	 * Execute Query which updates records instead of returning them.
	 *
	 * @param updateQuery
	 *            Query which updates records
	 * @return returns the number of updated rows
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public int executeUpdate( Query updateQuery ) throws DatasetException
	{
		try
		{
			int rowCount = updateQuery.executeUpdate();
			commit();
			return rowCount;
		} catch( Exception e )
		{
			rollback();
			throw new DatasetException( e );
		}
		finally
		{
			tryCloseSession();
		}
	}

	/**
	 * Returns the Hibernate Session used for this transaction
	 *
	 * @return Hibernate Session
	 */
	public Session getSession()
	{
		// Work done directly on this session runs inside the same transaction.
		return session;
	}

	/**
	 * Closes the session if this transaction was created to close it after commit
	 *
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public void tryCloseSession() throws DatasetException
	{
		// When false the caller owns the session and must close it; when true a close failure is
		// thrown as DatasetException, replacing any exception already propagating into a finally
		// block.
		if( closeSessionAfterCommit )
		{
			try
			{
				session.close();
			} catch( Exception e )
			{
				throw new DatasetException( e );
			}
		}
	}

}
