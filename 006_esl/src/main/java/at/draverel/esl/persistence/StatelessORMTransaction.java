package at.draverel.esl.persistence;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.StatelessSession;
import org.hibernate.Transaction;

/**
 * Database access class for Database RecordSets and Query execution. This class provides the entry point for Queries and Inserting /
 * Updating Data stored in a RecordSet.
 *
 * @param <T>
 *            Class of the RecordSet managed by this StatelessORMTransaction
 */

public class StatelessORMTransaction<T>
{
	/**
	 * A stateless session has no persistence context, so writes run immediately and nothing needs
	 * flushing or clearing; this class never closes it, the caller must call closeSession.
	 */
	private final StatelessSession session;
	private final Transaction transaction;

	/**
	 * Creates a new StatelessORMTransaction
	 *
	 * @param session
	 *            Hibernate StatelessSession
	 *
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public StatelessORMTransaction( StatelessSession session ) throws DatasetException
	{
		try
		{
			this.session = session;
			// All query methods commit or roll back the transaction begun here.
			this.transaction = session.beginTransaction();
		} catch( Exception e )
		{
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
			// Results are loaded before commit; failures roll back and are wrapped.
			List<T> results = query.list();
			commit();
			return results;
		} catch( Exception e )
		{
			rollback();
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
	 * Rolls back the changes done with this session
	 *
	 * @throws DatasetException
	 *             Thrown on data access exceptions
	 */
	public void rollback() throws DatasetException
	{
		try
		{
			// Rollback is unconditional; if it fails, its DatasetException is thrown from the
			// caller's catch block instead of the original error.
			this.transaction.rollback();
		} catch( Exception exc )
		{
			throw new DatasetException( exc );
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
			// Failures here leave the transaction open; only the query methods commit or roll
			// back.
			query = this.session.createSQLQuery( queryString ).addEntity( entityClass );
		} catch( Exception e )
		{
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
			throw new DatasetException( e );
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
			// No row gives null and fails as DatasetException; counts above Integer.MAX_VALUE wrap
			// when narrowed.
			int count = ((Number) countQuery.uniqueResult()).intValue();
			commit();
			return count;
		} catch( Exception e )
		{
			rollback();
			throw new DatasetException( e );
		}
	}

	/**
	 * Deletes all records returned by the given Query.
	 *
	 * @param query
	 *            Query with records to be deleted
	 * @return total count of deleted records
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public int deleteFromQuery( Query query ) throws DatasetException
	{
		try
		{
			// A forward-only cursor is enough since rows are read once; each delete runs at once
			// on the stateless session. The entity must be the first column of each row.
			ScrollableResults results = query.scroll( ScrollMode.FORWARD_ONLY );
			int count = 0;
			try
			{
				while( results.next() )
				{
					Object object = results.get( 0 );
					session.delete( object );
					count++;
				}
			} finally
			{
				results.close();
			}
			// All deletes are committed together; any failure rolls back every one of them.
			commit();
			return count;
		} catch( Exception e )
		{
			rollback();
			throw new DatasetException( e );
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
	}

	/**
	 * Closes the db session
	 *
	 * @throws DatasetException
	 *             Thrown on data access Exceptions
	 */
	public void closeSession() throws DatasetException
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
