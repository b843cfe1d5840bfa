package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import java.util.UUID;

import org.hibernate.Query;

/**
 * Queries all UpdateStatus objects, related to the given UpdateStatus object.
 */
public class UpdateHistoryForTaskQuery extends ORMDatasetQuery<UpdateStatus, UUID>
{
	/**
	 * The base query without its select clause; the parameter is :taskId.
	 */
	private static final String QUERY = "from UpdateStatus u where " +
	                "u.taskRecord.id = (select su.taskRecord.id from UpdateStatus su where su.taskId = :taskId)";

	/**
	 * Creates a new instance.
	 *
	 * @param dataset The dataset that underlies this query.
	 * 
	 * @throws DatasetException
	 *             if an exception occurred while creating this query.
	 */
	public UpdateHistoryForTaskQuery(ORMDataset<UpdateStatus> dataset) throws DatasetException
	{
		super(dataset, "updatestatus/taskhistory", UUID.class);
	}

	/**
	 * Querys the UpdateStatus objects that are related to the given UpdateStatus object.
	 *
	 * @param transaction The transaction to create the query in.
	 * @param queryRestriction The restriction to apply to the query. It has a UUID as <tt>key<tt>.
	 * @return All UpdateStatus objects, related to the given UUID.
	 * @throws DatasetException if an exception occurred while creating the query.
	 */
	@Override
	protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<UUID> queryRestriction) throws DatasetException
	{
		UUID taskId = queryRestriction.getSearchKey();
		
		// The subquery resolves the task id to its task record, then every status of that record
		// is returned, so any task id in a history yields the whole history in ascending id order.
		// If no status has the task id, the subquery yields null and nothing matches. If several
		// do, the "=" comparison fails, because the subquery may return at most one row.
		return transaction.createQuery("select u " + QUERY + " order by u.id")
		                  .setParameter("taskId", taskId);
	}

	/**
	 * Queries the number of statuses for update with the given task id.
	 *
	 * @param transaction The transaction to create the query in.
	 * @param queryRestriction The restriction to apply to the query. It has a task id as <tt>key<tt>.
	 * @return The number of statuses for update with the given task id.
	 * @throws DatasetException if an exception occurred while creating the query.
	 */
	@Override
	protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<UUID> queryRestriction) throws DatasetException
	{
		UUID taskId = queryRestriction.getSearchKey();
		
		// No ordering here, since it does not change the count.
		return transaction.createQuery("select count(u) " + QUERY)
		                  .setParameter("taskId", taskId);
	}
}
