/*
 * Moves an Update through its statuses by writing into its UpdateStatus record, then tells each
 * registered UpdateStatusListener within the caller's Transaction. Most setters share
 * updateStatus, which writes and notifies only when the status or retry count actually differs.
 * finish copies a completed ExternalUpdateTask's outcome and transmission figures onto the record.
 * It sends any counter, sensor or config values to LabelDetailListeners before the status-change
 * notice, then stamps lastUpdateFinishedTime. assignToAccessPoint and skip change the update
 * directly and always notify.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelDetailListener;
import at.draverel.esl.core.LabelDetailNotifier;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.Status;
import at.draverel.esl.core.TransmissionStatistic;
import at.draverel.esl.core.UpdateStatusListener;
import at.draverel.esl.core.UpdateStatusNotifier;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.type.LabelDetailType;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.update.Update;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.GetConfigUpdateTask;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.LabelSensor;
import at.draverel.esl.updatetask.QueryCounterUpdateTask;
import at.draverel.esl.updatetask.QuerySensorUpdateTask;
import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Updates the status of an update record and notifies the registered
 * {@link UpdateStatusListener}s and {@link LabelDetailListener}s about the
 * change.
 */
public class UpdateStatusUpdater implements
                                  UpdateStatusNotifier,
                                  LabelDetailNotifier {
    static ESLLogger logger = ESLLogger.getLogger(UpdateStatusUpdater.class);
    /**
     * Listeners are called in registration order; one registered twice is called twice, and
     * unregistering removes only its first occurrence.
     */
    private final List<UpdateStatusListener> updateStatusListeners;
    private final List<LabelDetailListener>  labelDetailListeners;

    /** The time when the last update was finished. */
    private DateTime                         lastUpdateFinishedTime;


    public UpdateStatusUpdater() {
        updateStatusListeners = new LinkedList<UpdateStatusListener>();
        labelDetailListeners = new LinkedList<LabelDetailListener>();
        // Starts at construction time, so getLastUpdateFinishedTime is non-null even before any
        // finish call.
        lastUpdateFinishedTime = DateTime.now();
    }


    /**
     * Only forwards to listeners; the UpdateStatus record is not changed here.
     */
    public void addUpdateStatus(Update update,
                                Transaction<?> transaction) throws DatasetException {
        notifyUpdateStatusAdded(update, transaction);
    }

    /**
     * An update without an UpdateStatus record is ignored silently. Status, error and retries are
     * written together, so a null updateError clears an earlier error. When status and retries
     * already match, nothing is written or notified, even if updateError differs; calling cancel
     * twice therefore notifies listeners once.
     */
    private void updateStatus(Update update,
                              Status newStatus,
                              UpdateError updateError,
                              int newRetriesLeft,
                              Transaction<?> transaction) throws DatasetException {
        if (update.hasUpdateStatus()) {
            boolean statusUpdateNecessary =
                (update.getStatus() != newStatus || update.getRetriesLeft() != newRetriesLeft);
            if (statusUpdateNecessary) {
                UpdateStatus updateStatus = update.getUpdateStatus();
                updateStatus.setStatus(newStatus);
                updateStatus.setUpdateError(updateError);
                updateStatus.setRetriesLeft(newRetriesLeft);

                // Runs after the record is mutated, so listeners see the new values; a
                // DatasetException from a listener stops the remaining listeners and leaves the
                // record already changed.
                notifyUpdateStatusChanged(update, transaction);
            }
        }
    }


    /**
     * Like remove, cancel, timeout and the three-argument error, this forces retriesLeft to 0.
     */
    public void replace(Update update,
                        Transaction<?> transaction) throws DatasetException {
        updateStatus(update, Status.REPLACED, null, 0, transaction);
    }

    /**
     * @deprecated use cancel instead.
     */
    @Deprecated
    public void remove(Update update,
                       Transaction<?> transaction) throws DatasetException {
        updateStatus(update, Status.REMOVED, null, 0, transaction);
    }

    public void cancel(Update update,
                       Transaction<?> transaction) throws DatasetException {
        updateStatus(update, Status.CANCELED, null, 0, transaction);
    }

    public void start(Update update,
                      Transaction<?> transaction) throws DatasetException {
        // Passes the current retry count, so calling start on an update that is already WAITING
        // writes nothing and notifies nobody.
        updateStatus(update, Status.WAITING, null, update.getRetriesLeft(), transaction);
    }

    public void timeout(Update update,
                        Transaction<?> transaction) throws DatasetException {
        updateStatus(update, Status.TIMEOUT, null, 0, transaction);
    }

    /**
     * Retries drop to 0; the overload below keeps a chosen retry count instead.
     */
    public void error(Update update,
                      UpdateError updateError,
                      Transaction<?> transaction) throws DatasetException {
        updateStatus(update, Status.ERROR, updateError, 0, transaction);
    }

    /**
     * Sets the update to the error status with the given number of retries
     * left.
     */
    public void error(Update update,
                      UpdateError updateError,
                      int retriesLeft,
                      Transaction<?> transaction) throws DatasetException {
        updateStatus(update, Status.ERROR, updateError, retriesLeft, transaction);
    }

    /**
     * Assigns an update to the access point of the given wakeup statistic and
     * notifies the listeners about the change.
     */
    public void assignToAccessPoint(Update update,
                                    WakeupStatistic wakeupStatistic,
                                    ExternalUpdateTask updateTask,
                                    Transaction<?> transaction) throws DatasetException {
        // The power status passed on is UNKNOWN whenever battery status classification is enabled
        // in Config, otherwise the wakeup statistic's own value.
        update.assignToAccessPoint(
            wakeupStatistic,
            updateTask,
            (Config.isBatteryStatusClassificationEnabled() ? PowerStatus.UNKNOWN : wakeupStatistic.getPowerStatus()));

        // Notifies unconditionally, without the no-change check that updateStatus applies.
        notifyUpdateStatusChanged(update, transaction);
    }

    public void skip(Update update,
                     Transaction<?> transaction) throws DatasetException {

        // Unlike the other setters, this bypasses updateStatus, so it also acts on an update
        // without a prior status comparison.
        update.setSuccessful();

        notifyUpdateStatusChanged(update, transaction);
    }

    public void finish(Update update,
                       ExternalUpdateTask updateTask,
                       Transaction<?> transaction) throws DatasetException {
        // Each of these three guards returns before any write or notification and leaves
        // lastUpdateFinishedTime unchanged; only the log shows the rejected call.
        if (!updateTask.isFinished()) {
            // should never happen ;-)
            logger.error("Called finished on %s with updateTask that is not in a finished state (status=%s)", update.getTaskId(), updateTask.getStatus());
            return;
        }
        if (!update.hasUpdateStatus()) {
            // should never happen ;-)
            logger.error("Update has no update status");
            return;
        }
        // Keeps a status that is already final from being overwritten by the task's status.
        if (update.isFinished()) {
            // should never happen ;-)
            logger.warn("Update is already in a final state (current status: %s, incoming status: %s)",
                update.getStatus(),
                updateTask.getStatus());
            return;
        }

        UpdateTaskStatus updateTaskStatus = updateTask.getStatus();
        UpdateStatus updateStatus = update.getUpdateStatus();

        // Retries are cleared only when the error asks for it; otherwise the record's retry count
        // stays, and with no error the earlier updateError also stays.
        UpdateError updateError = updateTask.getUpdateError();
        if (updateError != null) {
            updateStatus.setUpdateError(updateTask.getUpdateError());

            if (updateError.isClearRetries()) {
                updateStatus.setRetriesLeft(0);
            }
        }

        // The task status is mapped onto the record status through toStatus.
        updateStatus.setStatus(updateTaskStatus.toStatus());
        // Dereferenced without a null check, so every finished task passed here must supply a
        // TransmissionStatistic.
        TransmissionStatistic transmissionStatistic = updateTask.getTransmissionStatistic();
        updateStatus.setRssi(transmissionStatistic.getRssi());
        updateStatus.setLqi(transmissionStatistic.getLqi());
        updateStatus.setTransmissionTime(transmissionStatistic.getTransmissionTime());

        // Label details go out before the status-change notice; a successful task of a type
        // extractLabelDetails does not handle still sends an empty collection.
        if (update.hasLabelDetails() && updateTask.isSuccessful()) {
            // store the label details only when there are label details expected
            notifyNewLabelDetails(update, extractLabelDetails(update, updateTask), transaction);
        }

        notifyUpdateStatusChanged(update, transaction);

        // Set only after all listeners return; if one throws, the record is changed but the
        // timestamp keeps its old value.
        lastUpdateFinishedTime = DateTime.now();
    }

    /**
     * Builds one LabelDetail per counter, sensor or config the task reports, carrying the label
     * id, detail type, item id, item value and task id. For example, a counter query over three
     * counters gives three QUERY_COUNTER details. The first matching task type wins, and any other
     * type yields an empty list.
     */
    private Collection<LabelDetail> extractLabelDetails(Update update,
                                                        ExternalUpdateTask updateTask) {
        List<LabelDetail> details = new ArrayList<LabelDetail>();
        if (updateTask instanceof QueryCounterUpdateTask) {
            QueryCounterUpdateTask counterTask = (QueryCounterUpdateTask)updateTask;
            for (LabelCounter labelCounter : counterTask.getCounters()) {
                details.add(new LabelDetail(
                    update.getLabelId(),
                    LabelDetailType.QUERY_COUNTER,
                    labelCounter.getCounterId(),
                    counterTask.getCounterValue(labelCounter),
                    update.getTaskId()));
            }
        } else if (updateTask instanceof QuerySensorUpdateTask) {
            QuerySensorUpdateTask sensorTask = (QuerySensorUpdateTask)updateTask;
            for (LabelSensor labelSensor : sensorTask.getSensors()) {
                details.add(new LabelDetail(
                    update.getLabelId(),
                    LabelDetailType.QUERY_SENSOR,
                    labelSensor.getSensorId(),
                    sensorTask.getSensorValue(labelSensor),
                    update.getTaskId()));
            }
        } else if (updateTask instanceof GetConfigUpdateTask) {
            GetConfigUpdateTask configTask = (GetConfigUpdateTask)updateTask;
            for (LabelConfig labelConfig : configTask.getConfigs()) {
                details.add(new LabelDetail(
                    update.getLabelId(),
                    LabelDetailType.GET_CONFIG,
                    labelConfig.getConfigId(),
                    configTask.getConfigValue(labelConfig),
                    update.getTaskId()));
            }
        }
        return details;
    }

    /**
     * Label registration does not go through finish: both success and failure use updateStatus
     * with retries set to 0, and neither touches lastUpdateFinishedTime.
     */
    public void finishRegisterLabel(Update update,
                                    Transaction<?> transaction) throws DatasetException {
        updateStatus(update, Status.SUCCESSFUL, null, 0, transaction);
    }

    public void failRegisterLabel(Update update,
                                  UpdateError updateError,
                                  Transaction<?> transaction) throws DatasetException {
        updateStatus(update, Status.ERROR, updateError, 0, transaction);
    }

    public DateTime getLastUpdateFinishedTime() {
        return lastUpdateFinishedTime;
    }


    @Override
    public void registerUpdateStatusListener(UpdateStatusListener listener) {
        updateStatusListeners.add(listener);
    }

    @Override
    public void unregisterUpdateStatusListener(UpdateStatusListener listener) {
        updateStatusListeners.remove(listener);
    }

    /**
     * Unlike the status notifications, this declares no DatasetException, and each listener
     * receives the whole collection in one call.
     */
    private void notifyNewLabelDetails(Update update,
                                       Collection<LabelDetail> labelDetails,
                                       Transaction<?> transaction) {
        for (LabelDetailListener listener : labelDetailListeners) {
            listener.newLabelDetail(update, labelDetails, transaction);
        }
    }

    protected void notifyUpdateStatusAdded(Update update,
                                           Transaction<?> transaction) throws DatasetException {
        for (UpdateStatusListener listener : updateStatusListeners) {
            listener.updateStatusAdded(update, transaction);
        }
    }

    /**
     * Shared by every status-changing path; listeners run in registration order inside the
     * caller's transaction.
     */
    protected void notifyUpdateStatusChanged(Update update,
                                             Transaction<?> transaction) throws DatasetException {
        for (UpdateStatusListener listener : updateStatusListeners) {
            listener.updateStatusChanged(update, transaction);
        }
    }

    protected void notifyUpdateStatusRemoved(Update update,
                                             Transaction<?> transaction) {
        for (UpdateStatusListener listener : updateStatusListeners) {
            listener.updateStatusRemoved(update, transaction);
        }
    }


    @Override
    public void registerLabelDetailListener(LabelDetailListener listener) {
        labelDetailListeners.add(listener);
    }

    @Override
    public void unregisterLabelDetailListener(LabelDetailListener listener) {
        labelDetailListeners.remove(listener);
    }
}
