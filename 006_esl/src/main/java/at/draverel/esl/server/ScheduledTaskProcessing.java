/*
 * Runs ESL tasks from a periodic executor. scheduleTask wraps a task and its task transaction in a
 * queue entry, and the one processing task registered by the constructor blocks until entries
 * arrive and takes all of them at once. The whole batch is processed with one ORM transaction from
 * a task-update supplier built over an auto-commit wrapper of the given supplier, using a batch
 * size of 1000 and the waiting task cache. After the batch it is committed unless already
 * committed, or rolled back with the exception rethrown; an interruption ends the run with a log
 * message instead.
 */
package at.draverel.esl.server;

import at.draverel.esl.core.DefaultPeriodicTasksExecutor;
import at.draverel.esl.core.ESLProcessing;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.transaction.AutoCommitTransactionSupplier;
import at.draverel.esl.persistence.transaction.TaskUpdateTransactionSupplier;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.TaskQueueEntry;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Collection;

public class ScheduledTaskProcessing extends DefaultPeriodicTasksExecutor {

    static ESLLogger logger = ESLLogger.getLogger( ScheduledTaskProcessing.class );
    protected static final int MAX_UPDATE_BATCH_SIZE = 1000;

    private final ESLProcessing eslProcessing;
    private final TransactionSupplier transactionSupplier;
    private final ScheduledTasksBlockingQueue scheduledTasks;
    private final WaitingTaskCache waitingTaskCache;


    public ScheduledTaskProcessing(ESLProcessing eslProcessing, WaitingTaskCache waitingTaskCache,
                                   TransactionSupplier transactionSupplier) throws InitializationException {

        this.eslProcessing = eslProcessing;
        this.waitingTaskCache = waitingTaskCache;
        // Wrapped once here, so every batch transaction built in the processing task starts from
        // this auto-commit wrapper.
        this.transactionSupplier = AutoCommitTransactionSupplier.fromTransactionSupplier( transactionSupplier );

        this.scheduledTasks = new ScheduledTasksBlockingQueue();

        // Must come after the fields are set, because the anonymous task reads scheduledTasks,
        // transactionSupplier and waitingTaskCache.
        this.createProcessingTasks();
    }


    private void createProcessingTasks() throws InitializationException {
        addProcessingTask( new ESLProcessingTask() {
            @Override
            public void run() throws Exception {
                try {
                    // Blocks until at least one entry is queued, then returns every entry queued
                    // at that moment as one batch.
                    final Collection<TaskQueueEntry> entries = scheduledTasks.take();
                    Transaction<?> ormTransaction = TaskUpdateTransactionSupplier.fromTransactionSupplier(transactionSupplier, MAX_UPDATE_BATCH_SIZE, waitingTaskCache)
                            .newTransaction();
                    try {
                        for ( TaskQueueEntry entry : entries ) {
                            eslProcessing.processTask( entry.getTransaction(), entry.getTask(), ormTransaction );
                        }
                        // Processing a task may already have committed the transaction, so commit
                        // is only called when it is still open.
                        if ( !ormTransaction.isCommitted() ) {
                            ormTransaction.commit();
                        }
                    } catch ( Exception exc ) {
                        ormTransaction.rollback();
                        throw exc;
                    }

                } catch ( InterruptedException ignore ) {
                    logger.info( "Stopping scheduled task processing" );
                }
            }
        } );

    }

    public void scheduleTask( TaskTransaction transaction, Task task ) {
        scheduledTasks.offer( new TaskQueueEntry(transaction, task) );
    }

    @Override
    public long getReloadTime() {
        return 0;
    }


    public int getScheduledTaskCount() {
        // Counts only entries still waiting; those already taken into a running batch are not
        // included.
        return this.scheduledTasks.size();
    }
}
