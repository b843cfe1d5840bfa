/*
 * Answers "updatestatus/waiting/all" from the in-memory WaitingTaskCache rather than from a
 * database. The records are the UpdateStatus objects of the cache's waiting and delayed tasks, in
 * the cache's sorted order. The restriction and transaction arguments are ignored, and the count
 * is asked of the cache directly.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.server.WaitingTaskCache;
import at.draverel.esl.update.Update;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AllWaitingUpdatesQuery extends DefaultQuery<UpdateStatus, Void> {
    private final WaitingTaskCache waitingTaskCache;

    public AllWaitingUpdatesQuery(final WaitingTaskCache waitingTasksCache) throws DatasetException {
        super("updatestatus/waiting/all", UpdateStatus.class, Void.class);
        waitingTaskCache = waitingTasksCache;
    }

    @Override
    protected List<UpdateStatus> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException {
        final Collection<Update> waitingTasks = this.waitingTaskCache.getWaitingAndDelayedTasksSorted();
        // Collections2.transform returns a lazy view that calls apply on each read. Copying it
        // into an ArrayList maps each Update exactly once and detaches the returned list from that
        // view.
        return new ArrayList<>(Collections.unmodifiableCollection(Collections2.transform(waitingTasks, new Function<Update, UpdateStatus>() {
            @Override
            public UpdateStatus apply(Update input) {
                return input.getUpdateStatus();
            }
        })));
    }

    @Override
    public int getCount(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException {
        // This replaces DefaultQuery's count, which would build the whole record list. It is a
        // separate read of the cache, so it reflects the cache at the moment of this call.
        return this.waitingTaskCache.getWaitingAndDelayedTasksCount();
    }


}
