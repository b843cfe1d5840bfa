package at.draverel.esl.persistence.query;

import at.draverel.esl.core.Status;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

/**
 * A query that returns all unsuccessful updates.
 * @see Status#UNSUCCESSFUL_SQL
 */
public class UnsuccessfulUpdatesQuery extends AbstractUpdateStatusQuery<Void>
{
	/**
	 * The trailing "and" leaves the where clause open, so this text is handed to the superclass
	 * and the methods below build on getBaseQuery(). A status counts here when no retries are left
	 * and its task has no retry deadline, or when the task's deadline has already passed.
	 */
	private static final String QUERY = "from UpdateStatus u " +
	                "where u.status in " + Status.UNSUCCESSFUL_SQL + " and " +
	                "((u.retriesLeft = 0 and u.taskRecord.retryValidUntil is null) or " +
	                "u.taskRecord.retryValidUntil < current_timestamp()) and ";

	/**
	 * Creates a new instance.
	 *
	 * @param dataset The dataset that underlies this query.
	 * @throws DatasetException
	 *             if an exception occurred while creating this query.
	 */
	public UnsuccessfulUpdatesQuery(ORMDataset<UpdateStatus> dataset) throws DatasetException
	{
		// The Void key type means no search key is expected.
		super(dataset, "updatestatus/unsuccessful", QUERY, Void.class);
	}

	/**
	 * Creates a query that returns all unsuccessful updates.
	 *
	 * @param transaction The transaction to create the query in.
	 * @param queryRestriction The restriction of this query (currently unused because it does not have a key or parent key).
	 * @return The created query.
	 */
	@Override
	public Query getQuery(ORMTransaction<?> transaction, QueryRestriction<Void> queryRestriction) throws DatasetException
	{
		// Grouping by task record yields one status per task, the greatest by max(u), instead of
		// every failed attempt.
		return transaction.createQuery("select " + "max(u) " + getBaseQuery() + " group by u.taskRecord");
	}

	/**
	 * Creates a query that returns the number of unsuccessful updates.
	 *
	 * @param transaction The transaction to create the query in.
	 * @param queryRestriction The restriction of this query (currently unused because it does not have a key or parent key).
	 * @return The created query.
	 */
	@Override
	protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<Void> queryRestriction) throws DatasetException
	{
		return transaction.createQuery("select count(distinct u.taskRecord) " + getBaseQuery());
	}
}
