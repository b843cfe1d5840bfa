/*
 * Declares the operations a caller can run against the label system: submitting and aborting
 * tasks, registering and unregistering labels and access points, updating label tags and access
 * point configuration, managing licences, configuration, users and scheduled jobs, and reading
 * service status, network status, task images and registered labels. It also inherits the members
 * of ESLInterface and LabelTagsLookup. Most methods that change stored data declare
 * DatasetException, and several label and task operations return a TaskTransaction instead of
 * nothing.
 */
package at.draverel.esl.custom.level1;

import at.draverel.esl.core.AccessPointRegistration;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.core.LabelTagsLookup;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.tag.LabelTagsUpdate;
import at.draverel.esl.custom.ESLInterface;
import at.draverel.esl.network.NetworkStatus;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.maintenance.job.JobConfiguration;
import at.draverel.esl.persistence.record.User;
import at.draverel.esl.server.data.DataExporter;
import at.draverel.esl.server.data.DataImporter;
import at.draverel.esl.tasks.AbortRequest;
import at.draverel.esl.type.Licence;
import at.draverel.esl.type.TaskOrder;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.toolkit.authentication.UserId;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface Level1Interface extends ESLInterface, LabelTagsLookup {

    TaskTransaction addTasks( TaskOrder taskOrder ) throws DatasetException;

    /**
     * Unlike the other task operations, abort declares no checked DatasetException, so callers
     * need no checked handling for it.
     */
    void abort( Collection<AbortRequest> taskIds );

    void addLicense( Licence license ) throws DatasetException;

    /**
     * Registers multiple Labels to an Access Point
     */
    TaskTransaction registerLabels( Collection<LabelRegistration> labelRegistrations, long priority ) throws DatasetException;

    /**
     * Counterpart of registerLabels: it takes only label ids with the same kind of priority value
     * and also returns a TaskTransaction.
     */
    TaskTransaction unregisterLabels( Collection<LabelId> labelIds, long priority ) throws DatasetException;

    /**
     * Modifies the tags of a Label that has been registered to an Access Point
     */
    void updateLabelTags( Collection<LabelTagsUpdate> labelTagUpdates ) throws DatasetException;

    /**
     * <p>
     *     Creates a task that triggers a force update on the Labels and sets the battery status
     * </p>
     */
    TaskTransaction batteryReplaced( Collection<LabelId> labelIds ) throws DatasetException;

    void registerAccessPoint( AccessPointRegistration accessPointRegistration ) throws DatasetException;

    void unregisterAccessPoint( int accessPointId ) throws DatasetException;

    /**
     * <p>
     *     Modifies the values for configurable Access Points
     * </p>
     */
    void updateAccessPointConfiguration( int accessPointId, AccessPointRegistration.Configuration configuration ) throws DatasetException;

    List<LabelRegistration> getRegisteredLabels() throws DatasetException;

    /**
     * The caller passes createIfMissing to choose the behaviour when the task has no image yet.
     */
    BufferedImage getImageForTask( UUID taskId, boolean createIfMissing ) throws DatasetException;

    ServiceStatus getServiceStatus( UserId eslUserId );

    NetworkStatus getNetworkStatus();

    void updateConfiguration( String key, String value ) throws DatasetException;

    void removeAllLicenses() throws DatasetException;

    void removeAllLabels() throws DatasetException;

    void removeAllAccessPoints() throws DatasetException;

    void restoreDefaultConfiguration() throws DatasetException;

    void importUsers( Collection<User> users, boolean overwriteExisting ) throws DatasetException;

    DataImporter getDataImporter();

    DataExporter getDataExporter();

    TransactionSupplier getTransactionSupplier();

    /**
     * Overload that also receives a Transaction from the caller, while the overload below takes
     * none.
     */
    void registerJob( JobConfiguration scheduleConfiguration, Map<String,Object> jobContext, Transaction<?> transaction ) throws DatasetException;

    void registerJob( JobConfiguration scheduleConfiguration, Map<String,Object> jobContext ) throws DatasetException;

}
