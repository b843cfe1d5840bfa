/*
 * Tracks software updates for access points in two in-memory queues backed by the persisted update
 * dataset: delayed records wait for a free slot, and waiting records have been sent and are
 * watched until the AP reports the package's version or a timeout passes. init reloads both queues
 * from unfinished records, then each processUpdates cycle runs under one lock: it settles waiting
 * updates, queues new delayed ones for online APs, promotes delayed ones up to the concurrency
 * limit and sends them. Failed sends and timeouts can spawn a retry record with one fewer retry.
 * forceSoftwareUpdate feeds the same delayed queue from outside.
 */
package at.draverel.esl.server.provisioning.softwareupdate;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.AccessPointUpdateStatus;
import at.draverel.esl.core.AccessPointUpdateType;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.dataset.AccessPointUpdateDataset;
import at.draverel.esl.persistence.dataset.AccessPointUpdatePackageDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.persistence.record.AccessPointUpdatePackageRecord;
import at.draverel.esl.persistence.record.AccessPointUpdateRecord;
import at.draverel.esl.server.provisioning.AccessPointTypeModules;
import at.draverel.esl.server.provisioning.ProvisioningModule;
import at.draverel.esl.server.provisioning.situation.AccessPointConfigSituation;
import at.draverel.esl.type.AccessPointUpdateError;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class AccessPointSoftwareUpdateProcessing implements AccessPointUpdateInterface {

    static ESLLogger logger = ESLLogger.getLogger(AccessPointSoftwareUpdateProcessing.class);

    private final AccessPointInfoDataset infoDataset;
    private final AccessPointUpdatePackageDataset updatePackageDataset;
    private final AccessPointUpdateDataset updateDataset;

    /**
     * Updates already promoted and handed to the send step whose outcome is not yet known, keyed
     * by AP id so each AP has at most one; its size is the count checked against the concurrency
     * limit.
     */
    private final Map<Integer, AccessPointUpdateRecord> waitingUpdates = new HashMap<Integer, AccessPointUpdateRecord>();
    /**
     * Linked map so promotion takes APs in the order they were queued; keyed by AP id, so a second
     * put for the same AP replaces the earlier record in memory.
     */
    private final Map<Integer, AccessPointUpdateRecord> delayedUpdates = new LinkedHashMap<Integer, AccessPointUpdateRecord>();

    /**
     * Time at which the current waiting update of an AP was promoted for sending.
     */
    private final Map<Integer, DateTime> sentTimes = new HashMap<Integer, DateTime>();

    /**
     * Guards the three maps; processUpdates, restoreUpdateCache and forceSoftwareUpdate all
     * synchronize on it, so a forced update cannot interleave with a cycle.
     */
    private final Object lock = new Object();

    public AccessPointSoftwareUpdateProcessing(AccessPointInfoDataset infoDataset, AccessPointUpdatePackageDataset updatePackageDataset, AccessPointUpdateDataset updateDataset) throws DatasetException {
        this.infoDataset = infoDataset;
        this.updatePackageDataset = updatePackageDataset;
        this.updateDataset = updateDataset;
    }

    /**
     * Call once before the first processUpdates so updates left open by an earlier run are still
     * timed out and counted against the concurrency limit.
     */
    public void init(final Transaction<?> transaction) throws DatasetException {
        restoreUpdateCache(transaction);
    }

    private void restoreUpdateCache(final Transaction<?> transaction) throws DatasetException {
        Collection<AccessPointUpdateRecord> unfinishedUpdateRecords = updateDataset.queryUnfinishedSoftwareUpdates(transaction);

        synchronized (lock) {
            for (AccessPointUpdateRecord record : unfinishedUpdateRecords) {
                // Unfinished records with any other status are left out of both queues.
                if (record.getStatus().isWaiting()) {
                    waitingUpdates.put(record.getAccessPointId(), record);
                } else if (record.getStatus().isDelayed()) {
                    delayedUpdates.put(record.getAccessPointId(), record);
                }
            }
        }
    }

    /**
     * The order matters: settling waiting updates first frees slots and marks finished APs as not
     * pending before new ones are selected, and promotion runs last so slots freed in this same
     * cycle are refilled at once.
     */
    public void processUpdates(Map<Integer, AccessPointConfigSituation> apConfigMapping, ProvisioningModule provisioningModule, final Transaction<?> transaction) throws DatasetException {
        // The dataset query runs before taking the lock, so the lock is not held during it.
        final Collection<AccessPointInfo> accessPointInfos = queryAccessPointInfos(transaction);

        synchronized (lock) {
            // Until the package dataset is initialized the whole cycle is skipped, including
            // timeout checks on waiting updates.
            if (updatePackageDataset.isInitialized()) {
                // Always update currently running updates to avoid adding new updates because the status has changed.
                updateWaitingUpdates(accessPointInfos, transaction);

                // The flag only gates automatic selection of new updates; forced updates and
                // retries already queued are still promoted and sent.
                if (Config.isAccessPointUpdatesEnabled()) {
                    for (AccessPointInfo accessPointInfo : accessPointInfos) {
                        handleSoftwareUpdate(accessPointInfo, transaction);
                    }
                }

                List<SoftwareUpdate> newUpdates = updateDelayedUpdates(transaction);
                sendUpdates(provisioningModule, apConfigMapping, newUpdates, transaction);
            }
        }
    }

    /**
     * Each update is handled on its own, so one failure does not stop the rest; the failure type
     * decides the outcome: unsupported and unknown errors end as ERROR without a retry, while a
     * send failure ends as FAILED and may be retried.
     */
    private void sendUpdates(ProvisioningModule provisioningModule, Map<Integer, AccessPointConfigSituation> apConfigMapping, List<SoftwareUpdate> softwareUpdates, final Transaction<?> transaction) throws DatasetException {
        for (SoftwareUpdate update : softwareUpdates) {
            try {
                logger.debug("Sending software update to access point %d", update.getAccessPointId());
                AccessPointTypeModules accessPointTypeModules = provisioningModule.getAccessPointTypeModules(update.getAccessPointId());
                accessPointTypeModules.getSoftwareUpdateModule().sendSoftwareUpdate(apConfigMapping.get(update.getAccessPointId()), update);
                logger.info("Software update sent to access point %d", update.getAccessPointId());
            } catch (UnsupportedUpdateException exc) {
                logger.warn("Software update for access point %d not supported: %s", update.getAccessPointId(), exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
                updateStatus(update.getUpdate(), AccessPointUpdateStatus.ERROR, AccessPointUpdateError.ERROR_CODE_UNSUPPORTED_OPERATION, transaction);
                waitingUpdates.remove(update.getAccessPointId());
            } catch (SoftwareUpdateException exc) {
                logger.warn("Could not send software update to access point %d: %s", update.getAccessPointId(), exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
                updateStatus(update.getUpdate(), AccessPointUpdateStatus.FAILED, null, transaction);
                waitingUpdates.remove(update.getAccessPointId());
                checkAndCreateRetry(update.getUpdate(), transaction);
            } catch (Exception exc) {
                logger.warn("Unknown error during software update for access point %d: %s", update.getAccessPointId(), exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
                updateStatus(update.getUpdate(), AccessPointUpdateStatus.ERROR, AccessPointUpdateError.ERROR_CODE_UNKNOWN, transaction);
                waitingUpdates.remove(update.getAccessPointId());
            }
        }
    }

    /**
     * Persists the new status; a null error overwrites any earlier error, and an error flagged to
     * clear retries sets retries to zero so checkAndCreateRetry will not retry it.
     */
    private void updateStatus(AccessPointUpdateRecord update, AccessPointUpdateStatus status, AccessPointUpdateError updateError, final Transaction<?> transaction) throws DatasetException {
        update.setStatus(status);
        update.setUpdateError(updateError);

        // On some errors the AP can not be updated.
        if (updateError != null && updateError.isClearRetries()) {
            update.setRetriesLeft(0);
        }

        updateDataset.store(update, UserId.SYSTEM, transaction);
    }

    /**
     * The failed record keeps its finished status and a new DELAYED record is stored and queued
     * beside it; for example a record with 3 retries left yields a retry with 2.
     */
    private void checkAndCreateRetry(AccessPointUpdateRecord update, final Transaction<?> transaction) throws DatasetException {
        if (!update.getStatus().isSuccessful() && update.getStatus().isFinished() && update.hasRetriesLeft()) {
            logger.info("Retrying software update for access point %d.", update.getAccessPointId());
            AccessPointUpdateRecord retryUpdate = createRetry(update);
            updateDataset.store(retryUpdate, UserId.SYSTEM, transaction);
            delayedUpdates.put(update.getAccessPointId(), retryUpdate);
        }
    }

    /**
     * Promotes the oldest delayed updates until the limit is reached; for example with a limit of
     * 5, 3 waiting and 4 delayed, two are promoted and two stay delayed. Each is stored as WAITING
     * and stamped with the current time, which the timeout check then uses instead of the creation
     * time.
     */
    private List<SoftwareUpdate> updateDelayedUpdates(final Transaction<?> transaction) throws DatasetException {
        List<SoftwareUpdate> updates = new ArrayList<SoftwareUpdate>();

        while (waitingUpdates.size() < Config.getAccessPointUpdateMaxConcurrentUpdates() && !delayedUpdates.isEmpty()) {
            // The first key of the linked map is the earliest queued AP.
            Integer accessPointId = delayedUpdates.keySet().iterator().next();
            AccessPointUpdateRecord update = delayedUpdates.remove(accessPointId);
            updateStatus(update, AccessPointUpdateStatus.WAITING, null, transaction);
            waitingUpdates.put(accessPointId, update);
            sentTimes.put(accessPointId, DateTime.now());
            updates.add(new SoftwareUpdate(accessPointId, updatePackageDataset.queryByChecksum(update.getUpdateHash()), update));

            logger.info("Scheduling software update for access point %d", update.getAccessPointId());
        }

        return updates;
    }

    private Collection<AccessPointInfo> queryAccessPointInfos(final Transaction<?> transaction) throws DatasetException {
        // Get Only Access Points that are assigned to an Access Point Controller (discovered == false)
        Collection<AccessPointInfo> accessPointInfos = infoDataset.queryAll(transaction);
        // Guava's filter returns a live view, not a copy; it is iterated again for every waiting
        // update in the second pass of updateWaitingUpdates.
        return Collections2.filter(accessPointInfos, new Predicate<AccessPointInfo>() {
            @Override
            public boolean apply(final AccessPointInfo accessPointInfo) {
                return !accessPointInfo.isDiscovered();
            }
        });
    }

    /**
     * First pass settles each waiting update whose AP is in the list; second pass marks as ERROR
     * any waiting update whose AP no longer appears, whether removed or now discovered, without
     * creating a retry.
     */
    private void updateWaitingUpdates(final Collection<AccessPointInfo> accessPointInfos, final Transaction<?> transaction) throws DatasetException {
        for (final AccessPointInfo accessPointInfo : accessPointInfos) {
            AccessPointUpdateRecord update = waitingUpdates.get(accessPointInfo.getAccessPointId());

            if (update != null) {
                AccessPointUpdatePackageRecord updatePackage = updatePackageDataset.queryByChecksum(update.getUpdateHash());
                AccessPointUpdateStatus status = update.getStatus();
                AccessPointUpdateError updateError = update.getUpdateError();

                // The update package may no longer be available.
                if (updatePackage != null) {
                    // The version check replaces any earlier error, so a status that stays WAITING
                    // is stored with no error.
                    status = updateStatus(updatePackage, update, accessPointInfo);
                    updateError = null;
                } else {
                    logger.info("Software update for access point %d set to error as update package has been removed.", update.getAccessPointId());
                    status = AccessPointUpdateStatus.ERROR;
                    updateError = AccessPointUpdateError.ERROR_CODE_RESOURCE_NOT_AVAILABLE;
                }
                updateStatus(update, status, updateError, transaction);

                // Reads the status just stored; a still-waiting update stays in the map and is
                // checked again next cycle.
                if (update.getStatus().isFinished()) {
                    waitingUpdates.remove(accessPointInfo.getAccessPointId());
                    checkAndCreateRetry(update, transaction);
                }
            }
        }

        // Copied, as entries are removed from waitingUpdates while iterating.
        Collection<AccessPointUpdateRecord> remainingUpdates = new ArrayList<AccessPointUpdateRecord>(Collections2.filter(waitingUpdates.values(), new Predicate<AccessPointUpdateRecord>() {
            @Override
            public boolean apply(final AccessPointUpdateRecord update) {
                for (AccessPointInfo accessPointInfo : accessPointInfos) {
                    if (accessPointInfo.getAccessPointId().equals(update.getAccessPointId())) {
                        return false;
                    }
                }

                return true;
            }
        }));

        // Iterates the copy so removing from waitingUpdates here is allowed.
        for (AccessPointUpdateRecord update : remainingUpdates) {
            logger.info("Software update for access point %d set to error as entry is missing.", update.getAccessPointId());
            updateStatus(update, AccessPointUpdateStatus.ERROR, AccessPointUpdateError.ERROR_CODE_UNREGISTERED, transaction);
            waitingUpdates.remove(update.getAccessPointId());
        }
    }

    private AccessPointUpdateRecord createRetry(AccessPointUpdateRecord update) {
        return new AccessPointUpdateRecord(
                update.getAccessPointId(),
                update.getUpdateType(),
                update.getVersion(),
                update.getUpdateHash(),
                update.getRetriesLeft() - 1,
                AccessPointUpdateStatus.DELAYED
        );
    }

    /**
     * Records the AP's current version, the one being updated from, and starts with the configured
     * retry count.
     */
    private AccessPointUpdateRecord createDelayed(AccessPointInfo accessPointInfo, AccessPointUpdatePackageRecord updatePackage) {
        return new AccessPointUpdateRecord(
                accessPointInfo.getAccessPointId(),
                AccessPointUpdateType.SOFTWARE_UPDATE,
                accessPointInfo.getVersion(),
                updatePackage.getChecksum(),
                Config.getAccessPointUpdateRetryCount(),
                AccessPointUpdateStatus.DELAYED
        );
    }

    /**
     * Success is checked before timeout, so an AP that reaches the version late still counts as
     * updated. Example: with a 30-minute timeout, a record sent 31 minutes ago (or, if restored
     * after a restart, created 31 minutes ago) and not yet matching becomes FAILED.
     */
    private AccessPointUpdateStatus updateStatus(AccessPointUpdatePackageRecord updatePackage, AccessPointUpdateRecord update, AccessPointInfo accessPointInfo) {
        DateTime sentAt = sentTimes.get(update.getAccessPointId());
        if (sentAt == null) {
            sentAt = update.getCreatedAt();
        }
        // Computed up front but only used when the versions differ.
        boolean timeoutReached = sentAt.isBefore(DateTime.now().minusMinutes(Config.getAccessPointUpdateTimeoutInMinutes()));
        // Versions are compared by their string forms, so two version objects with equal text
        // count as a match.
        if (updatePackage.getUpdateVersion().toString().equals(accessPointInfo.getVersion().toString())) {
            logger.info("Software update for access point %d successful.", accessPointInfo.getAccessPointId());
            return AccessPointUpdateStatus.SUCCESSFUL;
        } else if (timeoutReached) {
            logger.info("Software update for access point %d timed out.", accessPointInfo.getAccessPointId());
            return AccessPointUpdateStatus.FAILED;
        } else {
            return update.getStatus();
        }
    }

    /**
     * Skips APs that already have a pending update or are offline. Any stored record for the same
     * AP and package checksum, finished or not, blocks a new one, so a package is scheduled
     * automatically at most once per AP; another automatic update needs a package with a different
     * checksum.
     */
    private void handleSoftwareUpdate(AccessPointInfo accessPointInfo, final Transaction<?> transaction) throws DatasetException {
        if (!isUpdatePending(accessPointInfo.getAccessPointId()) && accessPointInfo.isOnline()) {

            AccessPointUpdatePackageRecord updatePackage = updatePackageDataset.getUpdatePackage(accessPointInfo);
            if (updatePackage != null) {
                try {
                    List<AccessPointUpdateRecord> oldUpdates = updateDataset.queryByAccessPointIdAndHash(accessPointInfo.getAccessPointId(), updatePackage.getChecksum(), transaction);

                    if (oldUpdates == null || oldUpdates.isEmpty()) {
                        logger.info("New delayed software update to version %s selected for access point %d.", updatePackage.getUpdateVersion().getVersionString(), accessPointInfo.getAccessPointId());
                        AccessPointUpdateRecord delayedUpdate = createDelayed(accessPointInfo, updatePackage);
                        updateDataset.store(delayedUpdate, UserId.SYSTEM, transaction);
                        delayedUpdates.put(accessPointInfo.getAccessPointId(), delayedUpdate);
                    }
                } catch (Exception exc) {
                    // Any failure here, including from the dataset, leaves processUpdates as a
                    // DatasetException and ends the cycle.
                    throw new DatasetException(exc);
                }
            }
        }
    }

    private boolean isUpdatePending(Integer accessPointId) {
        return waitingUpdates.containsKey(accessPointId) || delayedUpdates.containsKey(accessPointId);
    }

    /**
     * Bypasses the enabled flag and the existing-record check of handleSoftwareUpdate, but still
     * skips pending or offline APs; forced updates are only promoted and sent by the next
     * processUpdates cycle.
     */
    @Override
    public void forceSoftwareUpdate(final Collection<Integer> accessPointIds, AccessPointUpdatePackageRecord updatePackage, final Transaction<?> transaction) {
        synchronized (lock) {
            for (Integer accessPointId : accessPointIds) {
                if (!isUpdatePending(accessPointId)) {

                    try {
                        AccessPointInfo accessPointInfo = infoDataset.queryById(accessPointId, transaction);
                        if (accessPointInfo != null && accessPointInfo.isOnline()) {

                            logger.info("Adding forced software update for access point %d", accessPointId);
                            AccessPointUpdateRecord delayedUpdate = createDelayed(accessPointInfo, updatePackage);
                            delayedUpdates.put(accessPointId, delayedUpdate);
                            updateDataset.store(delayedUpdate, UserId.SYSTEM, transaction);
                        }
                    } catch (DatasetException exc) {
                        // A dataset failure for one AP is logged and the remaining ids are still
                        // processed.
                        logger.warn("No access point information to force a software update for access point %d", accessPointId);
                        logger.logExceptionIfDebugEnabled(exc);
                    }
                }
            }
        }
    }
}
