/*
 * Keeps an in-memory, lock-guarded view of every registered and licensed label, built from
 * persisted RegisteredLabel rows, and serves it as LabelInfo records. init and licenseReloaded
 * load the rows through reloadRegisteredLabels, which keeps only labels that FeatureUnlock allows.
 * registerLabel, unregisterLabel and the tag and PIN methods change both the persisted row and the
 * cached LabelInfo; registration and unregistration also notify the listeners. Wakeup statistics
 * fill in firmware, radio, power and security fields, and queryAll derives connection and power
 * status from how old the last ping reply and the battery classification are. The two maps, the
 * listener set and the unknown-status flag are all guarded by the registeredLabelInfos monitor.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.battery.CalculatedPowerStatus;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.core.LabelTagsLookup;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SecurityStatus;
import at.draverel.esl.core.WakeupListener;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.licencing.FeatureUnlock;
import at.draverel.esl.licensing.LicenseReloadListener;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.AbstractDataset;
import at.draverel.esl.persistence.record.CommitState;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.persistence.record.RegisteredLabel;
import at.draverel.esl.persistence.record.UpdateImage;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.server.LabelRegisterListener;
import at.draverel.esl.server.PersistLabelInfoCache;
import at.draverel.esl.type.LabelErrors;
import at.draverel.esl.type.UpdateInfo;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Order;
import org.joda.time.DateTime;

/**
 * Serves label records from memory rather than from the database, and acts as a wakeup listener, a
 * tag lookup and a license-reload listener so its cache follows radio traffic and licence changes.
 */
public class LabelInfoDataset extends AbstractDataset<LabelInfo> implements WakeupListener, LabelTagsLookup,
                                                                            LicenseReloadListener {

    static ESLLogger logger = ESLLogger.getLogger(LabelInfoDataset.class);

    /**
     * Labels reporting firmware older than this count as legacy in queryAll, where an unreachable
     * legacy label may be shown as UNKNOWN instead of OFFLINE.
     */
    public static final Version LABEL_FIRMWARE_EXTENDED_PROTOCOL_VERSION = Version.fromString("2.3.1");

    /**
     * Holds the persisted registration rows; every register, unregister, tag or PIN change is
     * written through it within the caller's transaction.
     */
    private final ORMDataset<RegisteredLabel> registeredLabelDataset;

    private final FeatureUnlock featureUnlock;

    /**
     * Receives the updated LabelInfo after each wakeup, but only when label info history
     * persistence is enabled in Config.
     */
    private PersistLabelInfoCache persistLabelInfoCache;

    /**
     * Used only by removePin(LabelId), which has no caller transaction and must open and commit
     * its own.
     */
    private final TransactionSupplier transactionSupplier;

    /**
     * Cache of the labels that are both registered and licensed, keyed and sorted by LabelId; its
     * monitor is the single lock for all mutable state here, so the instance is never replaced.
     */
    private final SortedMap<LabelId, LabelInfo> registeredLabelInfos = new TreeMap<LabelId, LabelInfo>();

    // this map is for hotswapping the license during the application runs.
    private final SortedMap<LabelId, RegisteredLabel> registeredLabels = new TreeMap<LabelId, RegisteredLabel>();

    /**
     * Told about each label registration and unregistration; a listener added later is first
     * replayed every cached label.
     */
    private final Set<LabelRegisterListener> labelRegisterListeners = new HashSet<LabelRegisterListener>();

    /**
     * Set through showConnectionStatusAsUnknown and read by queryAll while holding the lock.
     */
    private boolean showConnectionStatusAsUnknown = false;

    public LabelInfoDataset(Map<Role, DatasetPermissions> datasetPermissions,
                    FeatureUnlock featureUnlock,
                    PersistLabelInfoCache persistLabelInfoCache,
                    TransactionSupplier transactionSupplier) throws DatasetException,
            InitializationException {
        super(LabelInfo.class, datasetPermissions);

        // Registration rows share the same role permissions as the label records.
        this.registeredLabelDataset = new DefaultORMDataset<RegisteredLabel>(RegisteredLabel.class, datasetPermissions);
        this.featureUnlock = featureUnlock;
        this.persistLabelInfoCache = persistLabelInfoCache;
        this.transactionSupplier = transactionSupplier;
    }

    public ORMDataset<RegisteredLabel> getRegisteredLabelDataset() {
        return registeredLabelDataset;
    }

    /**
     * Must run before queries, since the cache starts empty and is filled only by
     * reloadRegisteredLabels.
     */
    public void init(Transaction<?> transaction) throws DatasetException, SerializeException {
        reloadRegisteredLabels(transaction);
    }

    @Override
    public LabelInfo queryById(long id, Transaction<?> transaction) throws DatasetException {
        // The numeric id is wrapped into a LabelId; an unknown id gives null, which
        // manipulateLabelErrors passes through unchanged. The returned object is the cached
        // instance itself.
        synchronized (registeredLabelInfos) {
            return manipulateLabelErrors(registeredLabelInfos.get(new LabelId(id)));
        }
    }

    @Override
    public List<LabelInfo> queryAll(Transaction<?> transaction) {
        // Offline threshold is the ping interval plus an offset: with a 10 minute interval and 5
        // minute offset, a label whose last ping reply was 20 minutes ago is treated as
        // unavailable.
        int offlineTimeoutInMinutes = Config.getPingLabelsIntervalInMinutes()
                + Config.getLabelOnlineTimeoutOffsetInMinutes();

        DateTime offlineTime = DateTime.now().minusMinutes(offlineTimeoutInMinutes);

        // Same idea for battery data: a classification older than durability plus offset minutes
        // is no longer trusted.
        int unknownTimeoutInMinutes = Config.getBatteryStatusClassificationDataDurabilityMinutes()
                + Config.getBatteryStatusClassificationUnknownTimeoutOffsetInMinutes();

        DateTime unknownPowerStatusTime = DateTime.now().minusMinutes(unknownTimeoutInMinutes);

        List<LabelInfo> labels;
        synchronized (registeredLabelInfos) {
            labels = new ArrayList<LabelInfo>(registeredLabelInfos.size());
            for (LabelInfo labelInfo : registeredLabelInfos.values()) {
                // A label that never replied has a null wakeup time and is never available; the
                // comparison is strict, so a reply exactly at the threshold counts as offline.
                boolean available = labelInfo.getWakeupTime() != null && labelInfo.getWakeupTime()
                        .isAfter(offlineTime);

                // Unknown firmware is not treated as legacy, so such a label becomes OFFLINE
                // rather than UNKNOWN when unreachable.
                boolean legacyFirmware = labelInfo.getFirmwareVersion() != null && labelInfo
                        .getFirmwareVersion()
                        .isOlder(LABEL_FIRMWARE_EXTENDED_PROTOCOL_VERSION);

                if (Config.isBatteryStatusClassificationEnabled()) {
                    PowerStatus powerStatus;

                    // A null timestamp or one older than the threshold turns the shown status into
                    // UNKNOWN; a timestamp exactly at the threshold still counts as current.
                    if (labelInfo.getCalculatedPowerStatus()
                            .getTimestamp() != null && !labelInfo.getCalculatedPowerStatus()
                            .getTimestamp()
                            .isBefore(unknownPowerStatusTime)) {
                        powerStatus = labelInfo.getCalculatedPowerStatus().getPowerStatus();
                    } else {
                        powerStatus = PowerStatus.UNKNOWN;
                    }

                    labelInfo.setPowerStatus(powerStatus);
                }

                // Order matters: the UNKNOWN case needs the flag, legacy firmware and no recent
                // reply; it leaves the radio fields as they were, while the OFFLINE branch clears
                // the live values that would be stale.
                if (!available && legacyFirmware && showConnectionStatusAsUnknown) {
                    labelInfo.setConnectionStatus(ConnectionStatus.UNKNOWN);
                } else if (available) {
                    labelInfo.setConnectionStatus(ConnectionStatus.ONLINE);
                } else {
                    labelInfo.setConnectionStatus(ConnectionStatus.OFFLINE);
                    labelInfo.setSyncQuality(null);
                    labelInfo.setRssi(null);
                    labelInfo.setLqi(null);
                    labelInfo.setCurrentPage(null);
                    // Without classification the power status comes straight from wakeups, so it
                    // is cleared for offline labels; with classification it was already set above.
                    if (!Config.isBatteryStatusClassificationEnabled()) {
                        labelInfo.setPowerStatus(null);
                    }
                }

                // The cached objects are edited in place, so these derived statuses are also what
                // queryById and other holders of the same instances see.
                manipulateLabelErrors(labelInfo);

                labels.add(labelInfo);
            }
        }

        return labels;
    }

    /**
     * Null-safe; when configured, experimental errors are filtered out and the filtered set
     * replaces the errors stored on the cached record.
     */
    private LabelInfo manipulateLabelErrors(LabelInfo labelInfo) {
        if (labelInfo == null) {
            return null;
        }

        if (Config.isIgnoreExperimentalLabelErrors()) {
            labelInfo.setLabelErrors(LabelErrors.createWithoutExperimentalLabelErrors(labelInfo.getLabelErrors()));
        }

        return labelInfo;
    }

    /**
     * Builds a new list of registrations from the registration map while holding the cache lock,
     * so it reflects one consistent moment.
     */
    public List<LabelRegistration> getRegisteredLabels() {
        synchronized (registeredLabelInfos) {
            return Lists.newArrayList(Iterables.transform(registeredLabels.values(), new Function<RegisteredLabel, LabelRegistration>() {
                @Override
                public LabelRegistration apply(RegisteredLabel registeredLabel) {
                    return registeredLabel.toLabelRegistration();
                }
            }));
        }
    }

    /**
     * Returns a new map, so callers can iterate it without the lock; the RegisteredLabel values
     * inside are the cached objects.
     */
    public Map<LabelId, RegisteredLabel> getLabelRegistration() {
        synchronized (registeredLabelInfos) {
            return new HashMap<>(registeredLabels);
        }
    }

    public int getRecordCount(Transaction<?> transaction) {
        synchronized (registeredLabelInfos) {
            return registeredLabelInfos.size();
        }
    }

    /**
     * registerLabel returns false both for unlicensed ids and when a new label would exceed the
     * allowed maximum; either case marks the record FAILED.
     */
    @Override
    public void store(Collection<LabelInfo> records, UserId user, Transaction<?> transaction) throws
            DatasetException {
        for (LabelInfo labelInfo : records) {
            if (registerLabel(labelInfo.getLabelId(), labelInfo.getPin(), labelInfo.getTags(), user, transaction)) {
                labelInfo.setCommitState(CommitState.INSERTED);
            } else {
                labelInfo.setCommitState(CommitState.FAILED);
                labelInfo.setCommitMessage("Label ID not licenced");
            }
        }
    }

    @Override
    public void delete(Collection<LabelInfo> records, UserId user, Transaction<?> transaction) throws
            DatasetException {

        // unregisterLabel answers true whenever it returns, so each record here becomes DELETED
        // unless an exception ends the loop.
        for (LabelInfo labelInfo : records) {
            boolean result = unregisterLabel(labelInfo.getLabelId(), user, transaction);
            labelInfo.setCommitState(result ? CommitState.DELETED : CommitState.FAILED);
        }
    }

    /**
     * Licence is checked against the label's address and type, not against the registration state.
     */
    public boolean isLicenced(LabelId labelId) {
        return featureUnlock.isLabelAllowed(labelId.toAddress(), labelId.getLabelType());
    }

    public boolean isRegistered(LabelId labelId) {

        synchronized (registeredLabelInfos) {
            return registeredLabelInfos.containsKey(labelId);
        }
    }

    /**
     * Ids without a cached record are ignored. Both the classified status, whose timestamp
     * queryAll ages, and the visible power status are updated.
     */
    public void setBatteryStatus(LabelId labelId, CalculatedPowerStatus batteryStatus) {
        synchronized (registeredLabelInfos) {
            LabelInfo labelInfo = registeredLabelInfos.get(labelId);
            if (labelInfo != null) {
                labelInfo.setCalculatedPowerStatus(batteryStatus);

                labelInfo.setPowerStatus(batteryStatus.getPowerStatus());
            }
        }
    }

    public void setLastUpdateInfo(LabelId labelId, UpdateInfo updateInfo) {
        // getInternal is a Boolean, so null counts as not internal and such updates are still
        // recorded.
        if (Config.isIgnoreArchiveTasksForUpdateStatusQueries() && updateInfo != null &&
                updateInfo.getInternal() != null && updateInfo.getInternal()) {
            return; // we don't track any Archive task as the last update
        }

        synchronized (registeredLabelInfos) {
            LabelInfo labelInfo = registeredLabelInfos.get(labelId);
            if (labelInfo != null) {
                labelInfo.setUpdateInfo(updateInfo);
            }
        }
    }

    public void setLastShownImage(LabelId labelId, UpdateImage updateImage) {
        synchronized (registeredLabelInfos) {
            LabelInfo labelInfo = registeredLabelInfos.get(labelId);
            if (labelInfo != null) {
                labelInfo.setLastShownImage(updateImage);
            }
        }
    }

    /**
     * Rebuilds both maps from the database. The query runs before taking the lock, so readers are
     * only blocked while the maps are swapped.
     */
    public void reloadRegisteredLabels(Transaction<?> transaction) throws DatasetException, SerializeException {
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

        Criteria criteria = ormTransaction.createCriteria(RegisteredLabel.class);
        // Rows come in ascending id order; the target maps are sorted by LabelId anyway.
        criteria.addOrder(Order.asc("id"));

        Collection<RegisteredLabel> registeredLabels = ormTransaction.query(criteria, RegisteredLabel.class);

        synchronized (registeredLabelInfos) {

            SortedMap<LabelId, LabelInfo> newRegisteredLabelInfos = new TreeMap<LabelId, LabelInfo>();
            // The registration map is refilled below, so rows whose labels are no longer licensed
            // drop out of it.
            this.registeredLabels.clear();

            for (RegisteredLabel registeredLabel : registeredLabels) {
                LabelId labelId = registeredLabel.toLabelId();

                if (isLicenced(labelId)) {
                    // An existing record is reused so wakeup-derived state such as firmware,
                    // security and radio values survives a reload; tags are overwritten from the
                    // row, the PIN only when the row has one.
                    LabelInfo labelInfo = registeredLabelInfos.get(labelId);
                    if (labelInfo != null) {
                        labelInfo = registeredLabelInfos.get(labelId);

                        labelInfo.setTags(registeredLabel.getTags());

                        if (registeredLabel.getPin() != null) {
                            labelInfo.setPin(registeredLabel.getPin());
                        }
                    } else {
                        labelInfo = new LabelInfo(labelId, registeredLabel.getPin(), registeredLabel.getTags());
                    }

                    newRegisteredLabelInfos.put(labelId, labelInfo);
                    this.registeredLabels.put(labelId, registeredLabel);
                }
            }

            // Maintain the labelInfo map instance instead of replacing it
            registeredLabelInfos.clear();
            // Labels whose rows are gone or no longer licensed disappear from the cache here.
            registeredLabelInfos.putAll(newRegisteredLabelInfos);
        }
    }

    /**
     * Returns false for an unlicensed id or when a new label would reach past the limit, e.g. with
     * a maximum of 100 and 100 cached labels; re-registering a known label is not limited.
     */
    public boolean registerLabel(LabelId labelId, Pin pin, Set<String> tags, UserId user,
                                 Transaction<?> transaction)
            throws DatasetException {

        synchronized (registeredLabelInfos) {
            if (isLicenced(labelId)) {
                RegisteredLabel registeredLabel = registeredLabels.get(labelId);

                LabelInfo labelInfo = registeredLabelInfos.get(labelId);

                if (registeredLabel == null) {
                    if (registeredLabelInfos.size() >= featureUnlock.getMaxLabelsAllowed()) {
                        return false;
                    }

                    registeredLabel = new RegisteredLabel(labelId, pin, tags);
                } else {
                    // Label is already registered, update information.

                    if (pin != null) {
                        // A null PIN keeps the stored one, and tags are merged, never replaced, on
                        // re-registration.
                        registeredLabel.setPin(pin);
                    }
                    registeredLabel.addTags(tags);
                }

                if (labelInfo == null) {
                    labelInfo = new LabelInfo(labelId, pin, tags);
                } else {
                    // A new PIN makes the security status UNKNOWN until the next wakeup recomputes
                    // it from firmware and key flags.
                    if (pin != null) {
                        labelInfo.setPin(pin);
                        labelInfo.setSecurityStatus(SecurityStatus.UNKNOWN);
                    }
                    labelInfo.addTags(tags);
                }

                // Persisting happens before the maps are updated, so a new label that fails to
                // store is not cached; edits already made to an existing label's objects remain.
                registeredLabelDataset.store(registeredLabel, user, transaction);

                registeredLabels.put(labelId, registeredLabel);
                registeredLabelInfos.put(labelId, labelInfo);

                for (LabelRegisterListener listener : labelRegisterListeners) {
                    // Listeners receive the pin argument as given, which may be null even if a PIN
                    // is stored.
                    listener.registerLabel(labelId, pin);
                }
            } else {
                return false;
            }
        }

        return true;
    }

    public boolean unregisterLabel(LabelId labelId, UserId user, Transaction<?> transaction)
            throws DatasetException {
        synchronized (registeredLabelInfos) {
            // The row is looked up in the database, not in the registration map; whether or not it
            // exists, listeners are notified and the cache entry is dropped.
            RegisteredLabel labelToUnregister = queryRegisteredLabel(labelId, transaction);

            if (labelToUnregister != null) {
                registeredLabels.remove(labelId);
                registeredLabelDataset.delete(labelToUnregister, user, transaction);
            }

            for (LabelRegisterListener listener : labelRegisterListeners) {
                listener.unregisterLabel(labelId);
            }

            registeredLabelInfos.remove(labelId);
        }

        return true;
    }

    public void assignTags(LabelId labelId, Set<String> tags, UserId user, Transaction<?> transaction)
            throws DatasetException {
        synchronized (registeredLabelInfos) {
            // isRegistered re-enters the same monitor, which Java allows; unlicensed or
            // unregistered ids are ignored without an error.
            if (isLicenced(labelId) && isRegistered(labelId)) {
                LabelInfo labelInfo = registeredLabelInfos.get(labelId);

                Set<String> labelTags = labelInfo.getTags();
                labelTags.addAll(tags);

                RegisteredLabel registeredLabel = registeredLabels.get(labelId);
                // The merged cached tag set becomes the row's tags, so row and cache end up with
                // the same contents.
                registeredLabel.setTags(labelTags);
                registeredLabelDataset.store(registeredLabel, user, transaction);
            }
        }
    }

    public void removeTags(LabelId labelId, Set<String> tags, UserId user, Transaction<?> transaction)
            throws DatasetException {
        synchronized (registeredLabelInfos) {
            if (isLicenced(labelId) && isRegistered(labelId)) {
                LabelInfo labelInfo = registeredLabelInfos.get(labelId);

                Set<String> labelTags = labelInfo.getTags();
                // Tags not present are ignored by removeAll; the remaining set is written back to
                // the row.
                labelTags.removeAll(tags);

                RegisteredLabel registeredLabel = registeredLabels.get(labelId);
                registeredLabel.setTags(labelTags);

                registeredLabelDataset.store(registeredLabel, user, transaction);
            }
        }
    }

    private RegisteredLabel queryRegisteredLabel(LabelId labelId, Transaction<?> transaction) throws DatasetException {
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

        // Matches on the label's numeric id; the caller treats a null result as not persisted.
        Query query = ormTransaction.createQuery("select r from RegisteredLabel r where label = :label")
                .setParameter("label", labelId.getId());

        return ormTransaction.querySingleRow(query, RegisteredLabel.class);
    }

    public void showConnectionStatusAsUnknown(boolean showAsUnknown) {
        synchronized (registeredLabelInfos) {
            // Only influences later queryAll calls.
            showConnectionStatusAsUnknown = showAsUnknown;
        }
    }

    /**
     * Commits on success; on DatasetException it rolls back and rethrows so the caller sees the
     * failure.
     */
    public void removePin(LabelId labelId) throws DatasetException {
        Transaction<?> transaction = transactionSupplier.newTransaction();
        try {
            removePin(labelId, transaction);

            transaction.commit();
        } catch (DatasetException e) {
            transaction.rollback();
            throw e;
        }
    }

    /**
     * The cache and the row are handled independently; the row is written only when it actually
     * held a PIN, as SYSTEM.
     */
    public void removePin(LabelId labelId, Transaction<?> transaction) throws DatasetException {
        synchronized (registeredLabelInfos) {
            LabelInfo labelInfo = registeredLabelInfos.get(labelId);
            RegisteredLabel registeredLabel = registeredLabels.get(labelId);

            if (labelInfo != null && labelInfo.hasPin()) {
                logger.info("Removing PIN for label %s", labelId);
                labelInfo.removePin();
            }

            if (registeredLabel != null
                    && registeredLabel.hasPin()) {
                registeredLabel.removePin();
                registeredLabelDataset.store(registeredLabel, UserId.SYSTEM, transaction);
            }
        }
    }

    public void receivedWakeup(WakeupStatistic wakeupStatistic) {
        // synchronized part
        synchronized (registeredLabelInfos) {
            // Wakeups from addresses that are not cached are ignored.
            LabelId labelId = new LabelId(wakeupStatistic.getLabelAddress());
            LabelInfo labelInfo = registeredLabelInfos.get(labelId);

            if (labelInfo != null) {
                Version firmware = wakeupStatistic.getFirmwareVersion();
                boolean keyUnset = wakeupStatistic.isKeyUnset();
                boolean keysNotProgrammed = wakeupStatistic.areKeysNotProgrammed();
                boolean hasPin = labelInfo.hasPin();

                labelInfo.setFirmwareVersion(firmware);

                // Security status is derived from firmware, the key flags and whether a PIN was
                // held before this wakeup.
                labelInfo.setSecurityStatus(SecurityStatus.valueOf(firmware, keyUnset, keysNotProgrammed,
                        hasPin));

                labelInfo.setCurrentPage(wakeupStatistic.getCurrentPage());
                labelInfo.setInternalPowerStatus(wakeupStatistic.getPowerStatus());

                // With classification on, the visible power status comes from setBatteryStatus and
                // queryAll; the raw wakeup value is kept only as internal power status.
                if (!Config.isBatteryStatusClassificationEnabled()) {
                    labelInfo.setPowerStatus(wakeupStatistic.getPowerStatus());
                }
                labelInfo.setLabelErrors(wakeupStatistic.getLabelErrors());
                labelInfo.setSyncQuality(wakeupStatistic.getSyncQuality());
                labelInfo.setProtocolId(wakeupStatistic.getProtocolId());
                labelInfo.setRssi(wakeupStatistic.getLastRssi());
                labelInfo.setLqi(wakeupStatistic.getLastLqi());
                labelInfo.setAccessPointId(wakeupStatistic.getAccessPointId());

                // Only a present ping reply time refreshes the wakeup time, which is what queryAll
                // uses for availability.
                if (wakeupStatistic.getLastPingReplyTime() != null) {
                    labelInfo.setWakeupTime(wakeupStatistic.getLastPingReplyTime());
                }

                if (Config.isPersistLabelInfoHistory()) {
                    persistLabelInfoCache.addToCache(labelInfo);
                }

                // Once the label reports a key set, its PIN is removed in a separate committed
                // transaction; this runs while holding the lock, which removePin re-enters, and a
                // failure is only logged.
                if (!keyUnset) {
                    try {
                        removePin(labelId);
                    } catch (DatasetException exc) {
                        logger.error("Failed to remove PIN for label %s", labelId.getLabelIdString());
                        logger.logException(exc);
                    }
                }
            }
        }
    }

    public void receivedJoinRequest(JoinRequest joinRequest) {
    }

    /**
     * Adding and replaying happen under the lock, so no registration can slip in between and be
     * missed by the new listener.
     */
    public void registerLabelRegisterListener(LabelRegisterListener listener) {
        synchronized (registeredLabelInfos) {
            labelRegisterListeners.add(listener);
            for (LabelInfo labelInfo : registeredLabelInfos.values()) {
                listener.registerLabel(labelInfo.getLabelId(), labelInfo.getPin());
            }
        }
    }

    public void unregisterLabelRegisterListener(LabelRegisterListener listener) {
        synchronized (registeredLabelInfos) {
            labelRegisterListeners.remove(listener);
        }
    }


    public void close() { }

    @Override
    public Set<String> getTagsForLabel(LabelId labelId) {
        synchronized (registeredLabelInfos) {
            LabelInfo labelInfo = registeredLabelInfos.get(labelId);

            // Unknown labels get an empty set rather than null.
            return labelInfo != null ? labelInfo.getTags() : Collections.<String>emptySet();
        }
    }

    @Override
    public void licenseReloaded(Transaction<?> transaction) {
        try {
            // Failures are logged as warnings and not rethrown; if the query fails before the
            // lock, the previous cache stays as it was.
            reloadRegisteredLabels(transaction);
        } catch (SerializeException exc) {
            logger.warn("Could not reload registered labels after license change: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        } catch (DatasetException exc) {
            logger.warn("Could not reload registered labels after license change: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

}
