/*
 * Persists access point configurations and mirrors each store and delete made through this class
 * to the registered access point listeners. Lookups by access point id ignore rows flagged
 * deleted. store rejects batches that repeat an id or add an id that is already active.
 * Registering, updating and the listener-registration sync all go through storeInternal, which
 * saves first and notifies second. A new listener is brought up to date by replaying every current
 * configuration to it before it joins the set.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.AccessPointRegistration;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.AccessPointConfiguration;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.server.AccessPointListener;
import at.draverel.esl.server.LabelRegisterListener;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;

/**
 * The access point configuration dataset stores the registered access points
 *
 */
public class AccessPointConfigurationDataset extends KeepDeletedORMDataset<AccessPointConfiguration> {

    /**
     * Listeners are only added after registerAccessPointListener has replayed the existing
     * configurations to them.
     */
    private final Set<AccessPointListener> listeners = new HashSet<>();

    public AccessPointConfigurationDataset(Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
        super(AccessPointConfiguration.class, datasetPermissions);
    }

    @Override
    protected String getDefaultOrderClause() {
        // Lists configurations in ascending access point id order by default.
        return " order by t.accessPointId";
    }

    public AccessPointConfiguration queryByAccessPointId(int accessPointId, Transaction<?> transaction) throws DatasetException {
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        // Rows flagged deleted are excluded, so a deleted id can be registered again; callers
        // treat a null result as not found.
        Query query = ormTransaction.createQuery("from AccessPointConfiguration c where c.accessPointId = :accessPointId and c.deleted = false")
                .setParameter("accessPointId", accessPointId);
        return ormTransaction.querySingleRow(query, AccessPointConfiguration.class);
    }

    @Override
    public void store(Collection<AccessPointConfiguration> records, UserId user, Transaction<?> transaction) throws DatasetException {
        // Needed because a batch with ids 3, 5, 3 would pass the per-record check below, since
        // neither 3 is stored yet.
        if (containsDuplicates(records)) {
            throw new DatasetException(String.format("Access Point collection contains duplicate entries"));
        }
        for (AccessPointConfiguration accessPointConfiguration : records) {
            // Only new records are checked, so an existing record saved again under its own id
            // still goes through as an update.
            if (accessPointConfiguration.isNewRecord() && queryByAccessPointId(accessPointConfiguration.getAccessPointId(), transaction) != null) {
                throw new DatasetException(String.format("Access Point with ID %d already registered", accessPointConfiguration.getAccessPointId()));
            }
        }
        storeInternal(records, user, transaction);
    }

    private void storeInternal(Collection<AccessPointConfiguration> records, UserId user, Transaction<?> transaction) throws DatasetException {
        // Listeners hear of the records only after the save returns; if it throws, nobody is
        // notified. Updates are reported through addAccessPoint as well.
        super.store(records, user, transaction);
        notifyAccessPointsAdded(records);
    }

    @Override
    public void delete(Collection<AccessPointConfiguration> records, UserId user, Transaction<?> transaction) throws DatasetException {
        // Same order as storing: removal is reported only after the base delete succeeds.
        super.delete(records, user, transaction);
        notifyAccessPointsRemoved(records);
    }

    public void registerAccessPointListener(AccessPointListener listener, Transaction<?> transaction) throws DatasetException {
        Collection<AccessPointConfiguration> accessPointConfigurations = queryAll(transaction);
        boolean changeHappened = false;
        for (AccessPointConfiguration apc : accessPointConfigurations) {
            // The compound or runs init on every record instead of stopping at the first change,
            // and the batch is saved once if any record changed.
            changeHappened |= apc.init();
        }
        if (changeHappened) {
            // This notifies the listeners already registered but not the new one, which is added
            // only afterwards.
            storeInternal(accessPointConfigurations, UserId.SYSTEM, transaction);
        }
        // The replay hands the new listener each current configuration exactly once; adding it
        // before the save above would report changed records to it twice.
        notifyAccessPointsAdded(listener, accessPointConfigurations);
        listeners.add(listener);
    }

    public void unregisterAccessPointListener(LabelRegisterListener listener) {
        listeners.remove(listener);
    }

    private void notifyAccessPointsAdded(Collection<AccessPointConfiguration> records) {
        for (AccessPointListener listener : listeners) {
            notifyAccessPointsAdded(listener, records);
        }
    }

    private void notifyAccessPointsAdded(AccessPointListener listener, Collection<AccessPointConfiguration> records) {
        for (AccessPointConfiguration configuration : records) {
            Integer accessPointId = configuration.getAccessPointId();
            // Records without an id are skipped, and SSL comes from the global setting rather than
            // from the record.
            if (accessPointId != null) {
                String host = configuration.getAddress();
                int port = configuration.getPort();
                boolean ssl = Config.isAccessPointSsl();
                ServiceAddress serviceAddress = new ServiceAddress(ssl, host, port);
                listener.addAccessPoint(accessPointId, serviceAddress, configuration.isAutoConfig());
            }
        }
    }

    private void notifyAccessPointsRemoved(Collection<AccessPointConfiguration> records) {
        for (AccessPointListener listener : listeners) {
            notifyAccessPointsRemoved(listener, records);
        }
    }

    private void notifyAccessPointsRemoved(AccessPointListener listener, Collection<AccessPointConfiguration> records) {
        for (AccessPointConfiguration configuration : records) {
            // Records without an id are skipped here as well.
            if (configuration.getAccessPointId() != null) {
                listener.removeAccessPoint(configuration.getAccessPointId());
            }
        }
    }

    public void registerAccessPoint(AccessPointRegistration accessPointRegistration, UserId user, Transaction<?> transaction) throws DatasetException {
        // Unlike store, this checks a single id and then saves through storeInternal directly.
        AccessPointConfiguration existingRecord = queryByAccessPointId(accessPointRegistration.getAccessPointId(), transaction);
        if (existingRecord != null) {
            String msg = "Access point with ID %d already registered";
            throw new DatasetException(msg, accessPointRegistration.getAccessPointId());
        } else {
            AccessPointRegistration.Configuration configuration = accessPointRegistration.getConfiguration();
            // The configuration is validated against the id being registered; an invalid one
            // throws and nothing is saved.
            if (configuration.isValid(accessPointRegistration.getAccessPointId())) {
                AccessPointConfiguration newRecord = AccessPointConfiguration.fromAccessPointRegistration(accessPointRegistration);
                // A missing address is stored as an empty string, which listeners then receive as
                // the host.
                if (newRecord.getAddress() == null) {
                    newRecord.setAddress("");
                }
                storeInternal(Collections.singleton(newRecord), user, transaction);
            } else {
                throw new DatasetException("Invalid access point configuration");
            }
        }
    }

    public void unregisterAccessPoint(int accessPointId, UserId user, Transaction<?> transaction) throws DatasetException {
        AccessPointConfiguration record = queryByAccessPointId(accessPointId, transaction);
        // An unknown or already deleted id is a silent no-op; deletion goes through delete so
        // listeners are told.
        if (record != null) {
            delete(Collections.singleton(record), user, transaction);
        }
    }

    public void updateAccessPoint(int accessPointId, AccessPointRegistration.Configuration configuration, UserId user, Transaction<?> transaction) throws DatasetException {
        AccessPointConfiguration record = queryByAccessPointId(accessPointId, transaction);
        if (record == null) {
            throw new DatasetException("Invalid access point %d", accessPointId);
        } else {
            // A false result means the configuration was rejected; a successful update reaches
            // listeners as addAccessPoint.
            if (record.updateConfiguration(configuration)) {
                storeInternal(Collections.singleton(record), user, transaction);
            } else {
                throw new DatasetException("Invalid access point configuration");
            }
        }
    }

    private boolean containsDuplicates(Collection<AccessPointConfiguration> records) {
        Set<Integer> accessPointIds = new HashSet<>();
        for (AccessPointConfiguration accessPointConfiguration : records) {
            accessPointIds.add(accessPointConfiguration.getAccessPointId());
        }
        // Example: ids 3, 5, 3 give a set of size 2 against 3 records, so true. Null ids collapse
        // into one entry, so two records without an id also count as duplicates.
        return accessPointIds.size() != records.size();
    }

}
