/*
 * Polls one access point's service status on a background thread, once per timeout interval, until
 * a shutdown is requested. It turns the replies into software-update states in the shared access
 * point table model. The thread passes itself to queryServiceStatus as the reply callback, so the
 * status and failure callbacks, not run, write the table rows. Those callbacks compare the row's
 * current update state with the versions that the SoftwareUpdater requires and offers. The
 * shutdown flag is read and written only under shutdownLock, so shutdown can be called from any
 * thread.
 */
package at.draverel.esl.tools.softwareupdater;

import at.draverel.esl.accesspoint.AccessPointReplyCallback;
import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.tools.softwareupdater.model.AccessPointTableModel;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Collection;

public class SoftwareUpdaterReloadThread extends Thread implements Shutdownable, AccessPointReplyCallback {
    static ESLLogger logger = ESLLogger.getLogger(SoftwareUpdaterReloadThread.class);

    /**
     * Pause in milliseconds between two status queries; each round queries first and sleeps
     * afterwards, so the first query goes out as soon as the thread starts.
     */
    private long timeout = 5000l;
    private boolean shutdownRequested = false;
    /**
     * Monitor guarding shutdownRequested; both shutdown and isShutdownRequested lock it, so a
     * request made on another thread is seen by the polling loop.
     */
    private Object shutdownLock = new Object();


    private AccessPointTableModel accessPointTableModel;
    private final SoftwareUpdater softwareUpdater;
    private final AccessPointService accessPointService;

    public SoftwareUpdaterReloadThread(SoftwareUpdater softwareUpdater, AccessPointService accessPointService,
                                       AccessPointTableModel accessPointTableModel) {
        this.softwareUpdater = softwareUpdater;
        this.accessPointService = accessPointService;
        this.accessPointTableModel = accessPointTableModel;
    }


    public void run() {
        // The flag is checked once per round, so after shutdown the loop ends only when the
        // current sleep of up to five seconds is over, unless the thread is interrupted.
        while (!isShutdownRequested()) {
            try {
                try {
                    logger.info("Querying service status of Access Point %s", accessPointService.getAccessPointId());
                    accessPointService.queryServiceStatus(this);
                }
                catch (Exception exc) {
                    logger.warn(exc.getMessage());
                    logger.logExceptionIfDebugEnabled(exc);
                }
                sleep(timeout);
            }
            catch (InterruptedException exc) {
                shutdown();
            }
        }
    }

    public void shutdown() {
        synchronized (shutdownLock) {
            this.shutdownRequested = true;
        }
    }

    private boolean isShutdownRequested() {
        boolean shutdownRequested;

        synchronized (shutdownLock) {
            shutdownRequested = this.shutdownRequested;
        }
        return shutdownRequested;
    }


    public void processServiceStatus(AccessPointService accessPointService, AccessPointServiceStatus serviceStatus) {

        SoftwareUpdate update = accessPointTableModel.getUpdate(accessPointService);

        // A row already marked UPDATE_SENT or UPDATE_ERROR keeps that state; a row with no state
        // or any other state is re-evaluated. For example, a null state leads to checkVersion with
        // the reported, required and new versions, and its result replaces the row.
        if (update == null || (!(update.equals(SoftwareUpdate.UPDATE_SENT) || update.equals(SoftwareUpdate.UPDATE_ERROR)))) {
            Version currentVersion = serviceStatus.getVersion();
            RequiredVersion requiredVersion = softwareUpdater.getRequiredVersion();
            Version newVersion = softwareUpdater.getNewVersion();

            update = SoftwareUpdater.checkVersion(currentVersion, requiredVersion, newVersion);
            accessPointTableModel.addAccessPoint(accessPointService, serviceStatus, update);
        }
    }

    public void processWakeupStatistics(Collection<WakeupStatistic> receivedWakeupStatistics) {
        // do nothing
    }

    public void processJoinRequests(Collection<JoinRequest> joinRequests) {
        // do nothing

    }

    public void failedToQueryAccessPoint(AccessPointService accessPointService) {

        SoftwareUpdate update = accessPointTableModel.getUpdate(accessPointService);

        // A failed query during a sent update becomes WAITING_FOR_AP. Otherwise a row whose known
        // version is still UNDEFINED gets UNKOWN_VERSION, and any other row keeps its previous
        // state, possibly null. In all three cases the service status passed to the model is null.
        if (update != null && update.equals(SoftwareUpdate.UPDATE_SENT)) {
            accessPointTableModel.addAccessPoint(accessPointService, null, SoftwareUpdate.WAITING_FOR_AP);
        } else {
            if (accessPointTableModel.getVersion(accessPointService).equals(Version.UNDEFINED)) {
                accessPointTableModel.addAccessPoint(accessPointService, null, SoftwareUpdate.UNKOWN_VERSION);
            } else {
                accessPointTableModel.addAccessPoint(accessPointService, null, update);
            }
        }

    }

    public void processUpdateTasks(int accessPointId, Collection<ExternalUpdateTask> receivedUpdateTasks) throws DatasetException {
        // do nothing
    }

    public void processLabelEvents(int accessPointId, Collection<LabelEvent> labelEvents) {
        // do nothing
    }
}
