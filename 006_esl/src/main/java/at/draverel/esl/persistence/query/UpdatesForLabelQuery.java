package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

/**
 * Queries all updates for a given label.
 */
public class UpdatesForLabelQuery extends AbstractUpdateStatusQuery<LabelId>
{
	/**
	 * The base query passed to the superclass; the parameter is :label.
	 */
	private static final String QUERY = "from UpdateStatus u where u.taskRecord.label = :label and ";

	/**
	 * Creates a new instance.
	 *
	 * @param dataset The dataset that underlies this query.
	 * 
	 * @throws DatasetException if an exception occurred while creating this query.
	 */
	public UpdatesForLabelQuery(ORMDataset<UpdateStatus> dataset) throws DatasetException
	{
		super(dataset, "updatestatus/label", QUERY, LabelId.class);
	}

	/**
	 * Creates a query that returns the statuses of updates for the given label.
	 *
	 * @param transaction The transaction to create the query in.
	 * @param queryRestriction The restriction of this query. This should have a label as search key.
	 * @return The created query.
	 * @throws DatasetException if an exception occurred while creating the query.
	 */
	@Override
	protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException
	{
		final LabelId labelId = queryRestriction.getSearchKey();

		// The label is bound by its numeric id, so :label is compared to a long; a null search key
		// throws NullPointerException at getId(). The path u.taskRecord.label is an implicit inner
		// join, so statuses without a task record never match.
		return transaction.createQuery("select u " + getBaseQuery() + " order by u.id").setLong("label", labelId.getId());
	}

	/**
	 * Creates a query that returns the number of statuses for the given label.
	 *
	 * @param transaction The transaction to create the query in.
	 * @param queryRestriction The restriction of this query. This should have a label as search key.
	 * @return The created query.
	 * @throws DatasetException if an exception occurred while creating the query.
	 */
	@Override
	protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException
	{
		final LabelId labelId = queryRestriction.getSearchKey();

		// Same binding as getQuery, without ordering, which does not affect the count.
		return transaction.createQuery("select count(u) " + getBaseQuery()).setLong("label", labelId.getId());
	}
}
