/*
 * Collects abort requests in an unbounded thread-safe queue and processes them in batches.
 * scheduleAbortRequest may be called from any thread to enqueue a request. Each
 * processAbortRequests call takes everything queued at that moment and hands each request to the
 * ESL processing, all sharing one transaction. The transaction is committed once after the last
 * request, or rolled back with the exception rethrown if any request fails; requests of a failed
 * batch are not put back on the queue.
 */
package at.draverel.esl.server;

import at.draverel.esl.core.ESLProcessing;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.transaction.BatchUpdateTransactionSupplier;
import at.draverel.esl.tasks.AbortRequest;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ScheduledAbortRequestProcessing {

    static ESLLogger logger = ESLLogger.getLogger( ScheduledAbortRequestProcessing.class );
    /**
     * Upper batch size passed to BatchUpdateTransactionSupplier for the transaction each
     * processAbortRequests call creates.
     */
    private static final int MAX_UPDATE_BATCH_SIZE = 100;

    private final BlockingQueue<AbortRequest> scheduledAbortRequests;
    private final ESLProcessing eslProcessing;
    private final TransactionSupplier transactionSupplier;


    public ScheduledAbortRequestProcessing(ESLProcessing eslProcessing, TransactionSupplier transactionSupplier)
            throws InitializationException {

        this.eslProcessing = eslProcessing;
        this.transactionSupplier = transactionSupplier;

        // No capacity is given, so offer in scheduleAbortRequest only returns false once
        // Integer.MAX_VALUE requests are waiting.
        this.scheduledAbortRequests = new LinkedBlockingQueue<AbortRequest>();
    }


    public void processAbortRequests() throws Exception {
        // Pre-check that skips building a transaction when nothing is queued; poll below can still
        // return null if another caller emptied the queue in between.
        if ( this.scheduledAbortRequests.size() > 0 ) {
            AbortRequest abortRequest = scheduledAbortRequests.poll();
            if ( abortRequest != null ) {
                List<AbortRequest> abortRequests = Lists.newArrayList();
                abortRequests.add( abortRequest );
                // With three queued requests the list ends up holding all three, with the polled
                // one first and the drained ones after it in queue order.
                scheduledAbortRequests.drainTo( abortRequests );

                Transaction<?> transaction = BatchUpdateTransactionSupplier.fromTransactionSupplier(
                        transactionSupplier, MAX_UPDATE_BATCH_SIZE ).newTransaction();
                try {
                    for ( AbortRequest request : abortRequests ) {
                        eslProcessing.processAbortRequest( request, transaction );
                    }
                    transaction.commit();
                } catch ( Exception exc ) {
                    // Undoes whatever the requests processed so far wrote to the shared
                    // transaction before the failure is passed on.
                    transaction.rollback();
                    throw exc;
                }
            }
        }
    }


    public void scheduleAbortRequest(AbortRequest abortRequest) {
        scheduledAbortRequests.offer( abortRequest );
    }
}
