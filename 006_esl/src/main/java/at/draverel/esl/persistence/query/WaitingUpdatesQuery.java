package at.draverel.esl.persistence.query;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.server.WaitingTaskCache;
import at.draverel.esl.update.Update;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A query that returns the UpdateStatus objects of all waiting/delayed tasks.
 */
public class WaitingUpdatesQuery extends DefaultQuery<UpdateStatus, Void>
{
	private final WaitingTaskCache waitingTaskCache;

	/**
	 * Creates a new instance.
	 *
	 * @param waitingTasksCache The task cache that should be used to actually execute the query.
	 * @throws DatasetException if an exception occurred while creating this query.
	 */
	public WaitingUpdatesQuery(WaitingTaskCache waitingTasksCache) throws DatasetException
	{
		super("updatestatus/waiting", UpdateStatus.class, Void.class);
		// Stored without a check; a null cache only fails on first use in getRecords or getCount.
		waitingTaskCache = waitingTasksCache;
	}

	/**
	 * Returns the UpdateStatus objects of all waiting/delayed tasks, without internal tasks if so configured.
	 *
	 * @param queryRestriction The restriction of this query (currently unused because it does not have a key or parent key).
	 * @param transaction The transaction to create the query in.
	 * @return The UpdateStatus objects of the waiting/delayed tasks.
	 */
	@Override
	protected List<UpdateStatus> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException
	{
		// Read from the in-memory cache, not the database; the transaction is never used. The
		// sorted order is kept through the filter and transform below.
		Collection<Update> waitingTasks = waitingTaskCache.getWaitingAndDelayedTasksSorted();

		if (Config.isIgnoreArchiveTasksForUpdateStatusQueries())
		{
			// Guava's filter returns a lazy view; the predicate runs when the view is copied
			// below.
			waitingTasks = Collections2.filter(waitingTasks, new Predicate<Update>() {
				@Override
				public boolean apply(Update update)
				{
					return !update.isInternal();
				}
			});
		}

		// Copying into an ArrayList evaluates the filter and transform once, so the returned list
		// does not change if waitingTasks changes afterwards.
		return new ArrayList<UpdateStatus>(Collections.unmodifiableCollection(Collections2.transform(waitingTasks,new Function<Update, UpdateStatus>() {
			@Override
			public UpdateStatus apply(Update update)
			{
				return update.getUpdateStatus();
			}
		})));
	}

	/**
	 * Counts the waiting/delayed tasks.
	 *
	 * @param queryRestriction The query restriction, which currently does not have a key or parent key.
	 * @param transaction The transaction to create the query in (unused).
	 * @return The number of waiting/delayed tasks.
	 */
	@Override
	public int getCount(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException
	{
		if (Config.isIgnoreArchiveTasksForUpdateStatusQueries())
		{
			return getRecords(queryRestriction, transaction).size();
		}
		return waitingTaskCache.getWaitingAndDelayedTasksCount();
	}
}
