package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

/**
 * Queries the last status of each page update for the given label.
 */
public class UpdateStatusForLabelQuery extends ORMDatasetQuery<UpdateStatus, LabelId>
{
	/**
	 * The base query without its select clause; the parameter is :label.
	 */
	private static final String QUERY = "from UpdateStatus u where " +
	                "u.id in (select max(su.id) from UpdateStatus su " +
	                "where su.taskRecord.page is not null and " +
	                "su.taskRecord.label = :label group by su.taskRecord.page)";
	
	/**
	 * Creates a new instance.
	 *
	 * @param dataset The dataset that underlies this query.
	 * @throws DatasetException if an exception occurred while creating this query.
	 */
	public UpdateStatusForLabelQuery(ORMDataset<UpdateStatus> dataset) throws DatasetException
	{
		super(dataset, "status/label", LabelId.class);
	}

	/**
	 * Creates a query that returns the status for the given label for all pages.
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

		// Only the status with the highest id per page is kept, and tasks without a page are
		// skipped. Example: statuses 3 and 7 for page 1 and 5 for page 2 give rows 7 and 5,
		// ordered by page. The label is bound by its numeric id; a null search key throws
		// NullPointerException at getId().
		return transaction.createQuery("select u " + QUERY + " order by u.taskRecord.page")
		                  .setLong("label", labelId.getId());
	}

	/**
	 * Creates a query that returns the number of last statuses for the given label for all pages.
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

		// Yields one row per page that has a status for this label, matching the rows of getQuery.
		return transaction.createQuery("select count(u) " + QUERY)
		                  .setLong("label", labelId.getId());
	}
}
