package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import java.util.UUID;

import org.hibernate.Query;

/**
 * Querys all details (updateStatus objects) of an update.
 *
 * @see at.draverel.esl.persistence.record.UpdateStatus
 */
public class UpdateDetailsQuery extends ORMDatasetQuery<UpdateStatus, UUID>
{
	/**
	 * The base query without its select clause; the parameter is :taskId.
	 */
	private static final String QUERY = "from UpdateStatus u where u.taskId = :taskId";

	/**
	 * Creates a new instance.
	 *
	 * @param dataset The dataset that underlies this query.
	 * 
	 * @throws DatasetException
	 *             if an exception occurred while creating this query.
	 */
	public UpdateDetailsQuery(ORMDataset<UpdateStatus> dataset) throws DatasetException
	{
		super(dataset, "updatestatus/task", UUID.class, true);
	}

	/**
	 * Queries all details (updateStatus objects) for a task.
	 *
	 * @param transaction The transaction to create the query in.
	 * @param queryRestriction The query restriction.
	 * @return The created query.
	 * 
	 * @throws DatasetException if an exception occurred while creating the query.
	 */
	@Override
	protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<UUID> queryRestriction) throws DatasetException
	{
		// The search key is the task id bound to :taskId; no other restriction applies.
		final UUID taskId = queryRestriction.getSearchKey();
		
		// Selects whole UpdateStatus entities; getCountQuery must keep the same where clause.
		return transaction.createQuery("select u " + QUERY).setParameter("taskId", taskId);
	}

	/**
	 * Queries the number of details (updateStatus objects) for a task.
	 *
	 * @param transaction The transaction to create the query in.
	 * @param queryRestriction The query restriction.
	 * @return The created query.
	 * 
	 * @throws DatasetException if an exception occurred while creating the query.
	 */
	@Override
	protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<UUID> queryRestriction) throws DatasetException
	{
		final UUID taskId = queryRestriction.getSearchKey();
		
		// This repeats the text of QUERY instead of concatenating it, so a change to QUERY has to
		// be copied here or the count will disagree with the list.
		return transaction.createQuery("select count(u) from UpdateStatus u where u.taskId = :taskId").setParameter("taskId", taskId);
	}
}
