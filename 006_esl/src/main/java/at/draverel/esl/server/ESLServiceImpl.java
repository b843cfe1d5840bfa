/*
 * Forwards label registration, task scheduling, aborts and status queries to an ESLProcessing
 * instance and two status generators, and relays update results to its own registered listeners.
 * The constructor hands processing two tasks: a ServerMSPStatusTask and one that recomputes
 * service status in its own transaction and then refreshes network status. Configuration changes
 * and disk state updates both go to the service status generator.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.ConfigurationChangedListener;
import at.draverel.esl.core.ESLProcessing;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.esl.core.ESLService;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.UpdateResultListener;
import at.draverel.esl.core.problem.ProblemStatus;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.network.NetworkStatus;
import at.draverel.esl.network.NetworkStatusGenerator;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.esl.tasks.AbortRequest;
import at.draverel.esl.tasks.RegisterLabelTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.UnregisterLabelTask;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.UpdateResult;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.appliance.disk.DiskState;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ESLServiceImpl implements ESLService, UpdateResultListener, ConfigurationChangedListener, DiskStateListener {

    static ESLLogger logger = ESLLogger.getLogger( ESLServiceImpl.class );

    private final ESLProcessing processing;

    private final ServiceStatusGenerator serviceStatusGenerator;

    private final NetworkStatusGenerator networkStatusGenerator;
    private final TransactionSupplier transactionSupplier;
    /**
     * A HashSet, so a listener registered twice is held once and the order of notification is
     * unspecified.
     */
    private final Set<UpdateResultListener> updateResultListeners = new HashSet<>();

    public ESLServiceImpl( ESLProcessing processing, TransactionSupplier transactionSupplier, ServiceStatusGenerator serviceStatusGenerator, NetworkStatusGenerator networkStatusGenerator )
            throws InitializationException {
        this.processing = processing;
        this.transactionSupplier = transactionSupplier;
        this.serviceStatusGenerator = serviceStatusGenerator;
        this.networkStatusGenerator = networkStatusGenerator;
        // Called last, after all fields are set, because the tasks read transactionSupplier and
        // both generators; ServerMSPStatusTask receives this object before the constructor has
        // returned.
        createProcessingTasks();
    }

    private void createProcessingTasks() throws InitializationException {
        processing.addProcessingTask( new ServerMSPStatusTask( this ) );
        // Service status is refreshed before network status; if the service status update throws,
        // the network update is skipped for that run and the exception reaches processing.
        processing.addProcessingTask( new ESLProcessingTask() {
            @Override
            public void run() throws Exception {
                logger.info( "Updating service status" );
                updateServiceStatus();
                logger.info( "Updating network status" );
                updateNetworkStatus();
            }

            private void updateServiceStatus() throws Exception {
                // Each run opens its own transaction, commits on success, and on any exception
                // rolls back before rethrowing it.
                Transaction<?> transaction = transactionSupplier.newTransaction();
                try {
                    serviceStatusGenerator.updateServiceStatus( transaction );
                    transaction.commit();
                } catch ( Exception exc ) {
                    transaction.rollback();
                    throw exc;
                }
            }

            // Only InitializationException is caught here: it is logged as a warning, so a network
            // status failure does not fail the task.
            private void updateNetworkStatus() {
                try {
                    networkStatusGenerator.updateNetworkStatus();
                } catch ( InitializationException exc ) {
                    logger.warn( "Unable to retrieve network status: %s", exc.getMessage() );
                    logger.logExceptionIfDebugEnabled( exc );
                }
            }
        } );
    }

    @Override
    public void registerProblemStatus( ProblemStatus problemStatus ) {
        serviceStatusGenerator.registerProblemStatus( problemStatus );
    }

    @Override
    public void registerRecordClass( Class<? extends Commitable> recordClass, List<String> customFields ) {
        serviceStatusGenerator.registerRecordClass( recordClass, customFields );
    }

    @Override
    public void addTask( TaskTransaction transaction, Task task ) {
        // The task is identified in the log by its class's simple name and the label it targets.
        logger.debug( "Adding %s to label %s to scheduled tasks queue", task.getClass().getSimpleName(), task.getLabelId() );
        processing.scheduleTask( transaction, task );
    }

    @Override
    public void abort( AbortRequest abortRequest ) {
        processing.scheduleAbortRequest( abortRequest );
    }

    @Override
    public ServiceStatus getServiceStatus( UserId user ) {
        return serviceStatusGenerator.getServiceStatus( user );
    }

    @Override
    public NetworkStatus getNetworkStatus() {
        return networkStatusGenerator.getNetworkStatus();
    }

    @Override
    public void registerLabel( TaskTransaction transaction, LabelId labelId, Pin pin, Set<String> tags, long externalId ) {
        // Registration is not performed directly; it is queued as a RegisterLabelTask under the
        // caller's transaction.
        Task registerTask = new RegisterLabelTask( labelId, pin, tags, externalId, false );
        processing.scheduleTask( transaction, registerTask );
    }

    @Override
    public void unregisterLabel( TaskTransaction transaction, LabelId labelId, long externalId ) {
        // Unregistration is likewise queued as an UnregisterLabelTask under the caller's
        // transaction.
        Task registerTask = new UnregisterLabelTask( labelId, externalId, false );
        processing.scheduleTask( transaction, registerTask );
    }

    @Override
    public void shutdown() {
        logger.info( "Shutdown ESL service" );
        processing.shutdown();
    }

    @Override
    public void registerUpdateResultListener( UpdateResultListener listener ) {
        updateResultListeners.add( listener );
    }

    @Override
    public void unregisterUpdateResultListener( UpdateResultListener listener ) {
        updateResultListeners.remove( listener );
    }

    @Override
    public void updateFinished( UpdateResult updateResult ) {
        // Every registered listener receives the same result; an exception from one listener
        // propagates and the remaining ones are not called.
        for ( UpdateResultListener listener : updateResultListeners ) {
            listener.updateFinished( updateResult );
        }
    }

    @Override
    public void configurationChanged( String key, String value, Transaction<?> transaction ) throws Exception {
        // The key and value are ignored: any change recomputes service status in the caller's
        // transaction, which the caller commits or rolls back.
        serviceStatusGenerator.updateServiceStatus( transaction );
    }

    @Override
    public void notifyDiskStateUpdated( DiskState diskState ) {
        serviceStatusGenerator.notifyDiskStateUpdated( diskState );
    }
}
