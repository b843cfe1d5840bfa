package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

/**
 * Queries all update statuses that have an ID greater than the specified value.
 *
 * @see at.draverel.esl.persistence.record.UpdateStatus
 */
public class UpdateStatusWithStartIdQuery extends ORMDatasetQuery<UpdateStatus, Long>
{
	/**
	 * The base query without its select clause, fetching the task record and its transaction; the parameter is :id.
	 */
	private static final String QUERY = "from UpdateStatus u "
	                + "left join fetch u.taskRecord t "
	                + "left join fetch t.transaction "
	                + "where u.id > :id";

	/**
	 * The base count query without its select clause; the parameter is :id.
	 */
	private static final String COUNT_QUERY = "from UpdateStatus u where u.id > :id";

	/**
	 * Creates a new instance.
	 *
	 * @param dataset The dataset that underlies this query.
	 * 
	 * @throws DatasetException
	 *             if an exception occurred while creating this query.
	 */
	public UpdateStatusWithStartIdQuery(ORMDataset<UpdateStatus> dataset) throws DatasetException
	{
		super(dataset, "updatestatus/startid", Long.class);
	}

	/**
	 * Creates a query that returns all update statuses with an ID greater than the given one.
	 *
	 * @param transaction The transaction to create the query in.
	 * @param queryRestriction The restriction of this query. This should have the start id as search key.
	 * @return The created query.
	 * @throws DatasetException if an exception occurred while creating the query.
	 */
	@Override
	protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<Long> queryRestriction) throws DatasetException
	{
		// setLong takes a primitive, so a null search key throws NullPointerException on unboxing.
		final Long id = queryRestriction.getSearchKey();

		// The bound is exclusive: a start id of 100 returns 101 onward, so the last id of one
		// result can be passed as the next start id without repeating a row. Left fetch joins load
		// the task record and its transaction in the same query and keep statuses that have
		// neither.
		return transaction.createQuery("select u " + QUERY + " order by u.id").setLong("id", id);
	}

	/**
	 * Creates a query that returns the number of update statuses with an ID greater than the given one.
	 *
	 * @param transaction The transaction to create the query in.
	 * @param queryRestriction The restriction of this query. This should have the start id as search key.
	 * @return The created query.
	 * @throws DatasetException if an exception occurred while creating the query.
	 */
	@Override
	protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<Long> queryRestriction) throws DatasetException
	{
		final Long id = queryRestriction.getSearchKey();

		// COUNT_QUERY drops the fetch joins, which Hibernate rejects when only count(u) is
		// selected. Its where clause must stay the same as QUERY's.
		return transaction.createQuery("select count(u) " + COUNT_QUERY).setParameter("id", id);
	}
}
