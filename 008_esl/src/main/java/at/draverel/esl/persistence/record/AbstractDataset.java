/*
 * Base implementation of a dataset for one Commitable record type. It holds the record class, a
 * per-role permission map, field descriptors derived from the class and custom field names, and
 * three listener sets. It supplies defaults: a default query and paging that both read the
 * subclass's queryAll, and single-record store and delete that delegate to the collection
 * overloads and then check the record's commit state. Refresh, clear and reload do nothing.
 * Subclasses call the protected notify methods to fan events out to listeners, and the check
 * methods to turn a missing permission into an AccessException.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.AccessException;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.DatasetField;
import at.draverel.esl.persistence.DatasetListener;
import at.draverel.esl.persistence.DatasetModifiedListener;
import at.draverel.esl.persistence.DatasetReloadListener;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.ListDatasetQuery;
import at.draverel.esl.persistence.query.QueryUrlRegistry;
import at.draverel.esl.persistence.query.ScrollableQueryResult;
import at.draverel.toolkit.Abortable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDataset<T extends Commitable> implements Dataset<T> {

    static ESLLogger logger = ESLLogger.getLogger(AbstractDataset.class);

    private final Class<T> recordClass;
    /**
     * Read only through datasetPermissions.get(role) in the has*Permission methods. A role with no
     * entry returns null there and the call fails with NullPointerException.
     */
    private final Map<Role, DatasetPermissions> datasetPermissions;
    /**
     * Built once in the constructor from the record class and custom field names; getDatasetField
     * searches it linearly.
     */
    private final Collection<DatasetField> datasetFields;
    /**
     * Stored as passed; getCustomFields returns an unmodifiable view, so later changes made by the
     * caller to this list still show through it.
     */
    private final List<String> customFields;

    /**
     * HashSets, so registering an equal listener twice keeps one entry, and the order in which
     * listeners are notified is unspecified.
     */
    private final Set<DatasetListener<T>> datasetListeners = new HashSet<>();
    private final Set<DatasetModifiedListener<T>> datasetModifiedListeners = new HashSet<>();
    private final Set<DatasetReloadListener> datasetReloadListeners = new HashSet<>();

    public AbstractDataset(Class<T> recordClass, Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException {
        // Passes an empty list, so such datasets only get the fields derived from the record class
        // itself.
        this(recordClass, datasetPermissions, new ArrayList(0));
    }

    public AbstractDataset(Class<T> recordClass, Map<Role, DatasetPermissions> datasetPermissions, List<String> customFields) throws InitializationException {
        this.recordClass = recordClass;
        this.datasetPermissions = datasetPermissions;
        this.datasetFields = DatasetField.getDatasetFields(recordClass, customFields);
        this.customFields = customFields;
    }

    @Override
    public DatasetQuery<T, Void> getDefaultQuery() {
        // The URL comes from getDefaultQueryUrl, e.g. "label/index" for a class Label. The Void
        // search key means the query takes no key; getRecords ignores it and returns queryAll for
        // the given transaction.
        return new ListDatasetQuery<T, Void>(QueryUrlRegistry.getDefaultQueryUrl(recordClass), recordClass, Void.class) {
            @Override
            protected List<T> getRecords(Void searchKey, Transaction<?> transaction) throws DatasetException {
                return AbstractDataset.this.queryAll(transaction);
            }
        };
    }

    @Override
    public boolean hasDefaultQuery() {
        // True here because getDefaultQuery above always builds a query.
        return true;
    }

    @Override
    public Class<T> getRecordClass() {
        return recordClass;
    }

    /**
     * Needs an accessible no-argument constructor on the record class; both reflective failures
     * are wrapped in DatasetException.
     */
    public T newRecord() throws DatasetException {
        try {
            return recordClass.newInstance();
        } catch (InstantiationException exc) {
            throw new DatasetException(exc);
        } catch (IllegalAccessException exc) {
            throw new DatasetException(exc);
        }
    }

    public List<T> queryPage(int page, int recordsPerPage, Transaction<?> transaction) throws DatasetException {
        // Loads every record through queryAll and only then cuts out the requested page, so the
        // cost grows with the dataset size, not the page size.
        return new ScrollableQueryResult(queryAll(transaction)).getResultsForPage(page, recordsPerPage).getRecords();
    }

    public void store(T record, UserId user, Transaction<?> transaction) throws DatasetException {
        // The collection overload does the actual work. If the record's commit state still reports
        // unmodified afterwards, the store is treated as failed and reported with the class name
        // and record ID.
        store(Collections.singleton(record), user, transaction);
        if (record.getCommitState().isUnmodified()) {
            throw new DatasetException("Failed to store record of type %s with ID %s", record.getClass().getSimpleName(), record.getId());
        }
    }

    public void delete(T record, UserId user, Transaction<?> transaction) throws DatasetException {
        // Same check as store: an unmodified commit state after the collection delete counts as
        // failure.
        delete(Collections.singleton(record), user, transaction);
        if (record.getCommitState().isUnmodified()) {
            throw new DatasetException("Failed to delete record of type %s with ID %s", record.getClass().getSimpleName(), record.getId());
        }
    }

    public void refresh(T record, Transaction<?> transaction) throws DatasetException {
        // do nothing
    }

    public void clear(Transaction<?> transaction) throws DatasetException {
        // do nothing
    }

    public Abortable reload(Transaction<?> transaction) throws DatasetException {
        // nothing cached to reload
        return Abortable.DO_NOTHING;
    }

    public void addDatasetListener(DatasetListener<T> listener) {
        this.datasetListeners.add(listener);
    }

    public void removeDatasetListener(DatasetListener<T> listener) {
        this.datasetListeners.remove(listener);
    }

    @Override
    public void addDatasetModifiedListener(DatasetModifiedListener<T> listener) {
        this.datasetModifiedListeners.add(listener);
    }

    @Override
    public void removeDatasetModifiedListener(DatasetModifiedListener<T> listener) {
        this.datasetModifiedListeners.remove(listener);
    }

    @Override
    public void addDatasetReloadListener(DatasetReloadListener listener) {
        this.datasetReloadListeners.add(listener);
    }

    public void removeDatasetReloadListener(DatasetReloadListener listener) {
        this.datasetReloadListeners.remove(listener);
    }

    public Collection<DatasetField> getDatasetFields() {
        return datasetFields;
    }

    /**
     * Returns the first field whose internal name matches, or null when none does, so callers must
     * handle null.
     */
    public DatasetField getDatasetField(String internalName) {
        for (DatasetField datasetField : datasetFields) {
            if (datasetField.getInternalName().equals(internalName)) {
                return datasetField;
            }
        }
        return null;
    }

    public List<String> getCustomFields() {
        return Collections.unmodifiableList(customFields);
    }

    public boolean hasInsertPermission(Role role) {
        // All four permission queries share this lookup, and a role absent from the map throws
        // NullPointerException instead of returning false.
        return datasetPermissions.get(role).hasInsertPermission();
    }

    public boolean hasUpdatePermission(Role role) {
        return datasetPermissions.get(role).hasUpdatePermission();
    }

    public boolean hasDeletePermission(Role role) {
        return datasetPermissions.get(role).hasDeletePermission();
    }

    public boolean hasQueryPermission(Role role) {
        return datasetPermissions.get(role).hasQueryPermission();
    }

    @Override
    public void recordsModified(Collection<T> records, Transaction<?> transaction) {
        // do nothing
    }

    /**
     * Listeners are called one after another. If one throws DatasetException, the rest are skipped
     * and the exception reaches the caller; the update and delete notifiers behave the same way.
     */
    protected void notifyRecordInsert(T record, Transaction<?> transaction) throws DatasetException {
        for (DatasetListener<T> listener : datasetListeners) {
            listener.recordInsert(record, transaction);
        }
    }

    protected void notifyRecordUpdate(T record, Transaction<?> transaction) throws DatasetException {
        for (DatasetListener<T> listener : datasetListeners) {
            listener.recordUpdate(record, transaction);
        }
    }

    protected void notifyRecordDelete(T record, Transaction<?> transaction) throws DatasetException {
        for (DatasetListener<T> listener : datasetListeners) {
            listener.recordDelete(record, transaction);
        }
    }

    /**
     * Declares no checked exception, so modification listeners cannot abort the loop with a
     * DatasetException.
     */
    protected void notifyRecordsModified(Collection<T> records, Transaction<?> transaction) {
        for (DatasetModifiedListener<T> listener : datasetModifiedListeners) {
            listener.recordsModified(records, transaction);
        }
    }

    /**
     * Hands each reload listener the Abortable of the running reload. The subclass ends the reload
     * by calling exactly one of the finished, failed or aborted notifiers below.
     */
    protected void notifyReloadInitialized(Abortable reloadAbortable) {
        for (DatasetReloadListener listener : datasetReloadListeners) {
            listener.reloadInitialized(reloadAbortable);
        }
    }

    protected void notifyReloadFinished() {
        for (DatasetReloadListener listener : datasetReloadListeners) {
            listener.reloadFinished();
        }
    }

    protected void notifyReloadFailed() {
        for (DatasetReloadListener listener : datasetReloadListeners) {
            listener.reloadFailed();
        }
    }

    protected void notifyReloadAborted() {
        for (DatasetReloadListener listener : datasetReloadListeners) {
            listener.reloadAborted();
        }
    }

    /**
     * Each check throws a shared AccessException constant rather than a new instance.
     */
    protected void checkInsertPermission(Role role) throws DatasetException {
        if (!hasInsertPermission(role)) {
            throw AccessException.INSERT;
        }
    }

    protected void checkUpdatePermission(Role role) throws DatasetException {
        if (!hasUpdatePermission(role)) {
            throw AccessException.UPDATE;
        }
    }

    /**
     * Passes when either insert or update is allowed, so a role with only insert permission
     * passes. The failure is always reported as AccessException.UPDATE.
     */
    protected void checkStorePermission(Role role) throws DatasetException {
        if (!hasInsertPermission(role) && !hasUpdatePermission(role)) {
            throw AccessException.UPDATE;
        }
    }

    protected void checkDeletePermission(Role role) throws DatasetException {
        if (!hasDeletePermission(role)) {
            throw AccessException.DELETE;
        }
    }

    protected void checkQueryPermission(Role role) throws DatasetException {
        if (!hasQueryPermission(role)) {
            throw AccessException.QUERY;
        }
    }

}
