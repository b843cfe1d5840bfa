/*
 * Contract for a typed store of Commitable records: querying by id, all or by page, storing and
 * deleting single records or collections under a user, permission checks per role, and listener
 * registration. Because it extends DatasetModifiedListener, a dataset can itself be notified of a
 * batch of modified records. DatasetRegistry relies on getRecordClass, getDatasetField, reload and
 * close, and RecordUtils.toRecords relies on queryById.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.DatasetField;
import at.draverel.esl.persistence.DatasetListener;
import at.draverel.esl.persistence.DatasetModifiedListener;
import at.draverel.esl.persistence.DatasetReloadListener;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.Abortable;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;

import java.util.Collection;
import java.util.List;

public interface Dataset<T extends Commitable> extends DatasetModifiedListener<T> {

    /**
     * Its simple name is what DatasetRegistry.getDatasetByEntityName matches against.
     */
    public Class<T> getRecordClass();

    public DatasetQuery<T, Void> getDefaultQuery();

    public boolean hasDefaultQuery();

    /**
     * RecordUtils.toRecords treats a null result as a missing record and skips it.
     */
    public T queryById(long id, Transaction<?> transaction) throws DatasetException;

    public List<T> queryAll(Transaction<?> transaction) throws DatasetException;

    public List<T> queryPage(int pageIndex, int pageSize, Transaction<?> transaction) throws DatasetException;

    public int getRecordCount(Transaction<?> transaction) throws DatasetException;

    public void store(T record, UserId userId, Transaction<?> transaction) throws DatasetException;

    public void store(Collection<T> records, UserId userId, Transaction<?> transaction) throws DatasetException;

    public void delete(T record, UserId userId, Transaction<?> transaction) throws DatasetException;

    public void delete(Collection<T> records, UserId userId, Transaction<?> transaction) throws DatasetException;

    public void refresh(T record, Transaction<?> transaction) throws DatasetException;

    public void clear(Transaction<?> transaction) throws DatasetException;

    public T newRecord() throws DatasetException;

    /**
     * DatasetRegistry.reload calls this for every registered dataset and discards the returned
     * Abortable.
     */
    public Abortable reload(Transaction<?> transaction) throws DatasetException;

    public boolean hasInsertPermission(Role role);

    public boolean hasUpdatePermission(Role role);

    public boolean hasDeletePermission(Role role);

    public boolean hasQueryPermission(Role role);

    /**
     * Dataset listeners get per-record callbacks, while modified listeners get whole batches.
     */
    public void addDatasetListener(DatasetListener<T> listener);

    public void removeDatasetListener(DatasetListener<T> listener);

    public void addDatasetModifiedListener(DatasetModifiedListener<T> listener);

    public void removeDatasetModifiedListener(DatasetModifiedListener<T> listener);

    public void addDatasetReloadListener(DatasetReloadListener listener);

    public void removeDatasetReloadListener(DatasetReloadListener listener);

    public Collection<DatasetField> getDatasetFields();

    /**
     * DatasetRegistry.getDatasetField forwards to this after finding the dataset by record class.
     */
    public DatasetField getDatasetField(String internalName);

    public List<String> getCustomFields();

    public void close();

}
