package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

/**
 * Queries statuses for updates that are part of the given transaction.
 */
public class UpdatesForTransactionQuery extends AbstractUpdateStatusQuery<Long>
{
	/**
	 * The base query passed to the superclass; the parameter is :id.
	 */
	private static final String QUERY = "from UpdateStatus u where u.taskRecord.transaction.id = :id and ";

	/**
	 * Creates a new instance.
	 *
	 * @param dataset The dataset that underlies this query.
	 * 
	 * @throws DatasetException if an exception occurred while creating this query.
	 */
	public UpdatesForTransactionQuery(ORMDataset<UpdateStatus> dataset) throws DatasetException
	{
		super(dataset, "updatestatus/transaction", QUERY, Long.class);
	}

	/**
	 * Creates a query that returns the statuses of updates with the given transaction id.
	 *
	 * @param transaction The transaction to create the query in.
	 * @param queryRestriction The restriction of this query. This should have an transaction id as search key.
	 * @return The created query.
	 * @throws DatasetException if an exception occurred while creating the query.
	 */
	@Override
	protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<Long> queryRestriction) throws DatasetException
	{
		// Unboxing the Long key throws NullPointerException on null. Unlike the external id query
		// there is no range check, so any value, including 0 or a negative one, goes to the
		// database.
		final long id = queryRestriction.getSearchKey();

		// The path u.taskRecord.transaction.id joins implicitly, so statuses whose task record has
		// no transaction never match. The name "id" must match the :id placeholder.
		return transaction.createQuery("select u " + getBaseQuery() + " order by u.id").setLong("id", id);
	}

	/**
	 * Creates a query that returns the number of statuses with the given transaction id.
	 *
	 * @param transaction The transaction to create the query in.
	 * @param queryRestriction The restriction of this query. This should have an transaction id as search key.
	 * @return The created query.
	 * @throws DatasetException if an exception occurred while creating the query.
	 */
	@Override
	protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<Long> queryRestriction) throws DatasetException
	{
		final long id = queryRestriction.getSearchKey();

		// Same binding as getQuery; ordering is left out because it does not affect the count.
		return transaction.createQuery("select count(u) " + getBaseQuery()).setLong("id", id);
	}
}
