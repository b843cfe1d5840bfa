package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

/**
 * Queries statuses of updates for the given external id.
 */
public class UpdatesForExternalIdQuery extends AbstractUpdateStatusQuery<Long>
{
	/**
	 * The base query passed to the superclass; the parameter is :externalId.
	 */
	private static final String QUERY = "from UpdateStatus u where u.taskRecord.externalId = :externalId and ";

	/**
	 * Creates a new instance.
	 *
	 * @param dataset The dataset that underlies this query.
	 * 
	 * @throws DatasetException if an exception occurred while creating this query.
	 */
	public UpdatesForExternalIdQuery(ORMDataset<UpdateStatus> dataset) throws DatasetException
	{
		super(dataset, "updatestatus/externalid", QUERY, Long.class);
	}

	/**
	 * Creates a query that returns the statuses of updates for the given external id.
	 *
	 * @param transaction The transaction to create the query in.
	 * @param queryRestriction The restriction of this query. This should have an external id as search key.
	 * @return The created query.
	 * @throws DatasetException if an exception occurred while creating the query.
	 */
	@Override
	protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<Long> queryRestriction) throws DatasetException
	{
		// The Long key is unboxed into getExternalId, so null throws NullPointerException and zero
		// or a negative value throws IllegalArgumentException, both before a query is created.
		final long externalId = getExternalId(queryRestriction.getSearchKey());

		// The name "externalId" must match the placeholder in QUERY. Ordering by id fixes the
		// result order.
		return transaction.createQuery("select u " + getBaseQuery() + " order by u.id").setParameter("externalId", externalId);
	}

	/**
	 * Creates a query that returns the number of statuses for the given external id.
	 *
	 * @param transaction The transaction to create the query in.
	 * @param queryRestriction The restriction of this query. This should have an external id as search key.
	 * @return The created query.
	 * @throws DatasetException if an exception occurred while creating the query.
	 */
	@Override
	protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<Long> queryRestriction) throws DatasetException
	{
		final long externalId = getExternalId(queryRestriction.getSearchKey());

		// Same check as getQuery, so list and count reject the same keys.
		return transaction.createQuery("select count(u) " + getBaseQuery()).setParameter("externalId", externalId);
	}

	/**
	 * Checks if the given external id is valid. External ids must be strictly positive.
	 *
	 * @param externalId The external id.
	 * @return The external id.
	 * @throws IllegalArgumentException if the external id is not positive.
	 */
	private long getExternalId(long externalId)
	{
		// Example: 0 and -1 are rejected, 1 is returned unchanged.
		if (externalId <= 0)
		{
			throw new IllegalArgumentException(String.format("%d is not a legal external id", externalId));
		}

		// Returning the value lets callers validate and assign in one expression.
		return externalId;
	}
}
