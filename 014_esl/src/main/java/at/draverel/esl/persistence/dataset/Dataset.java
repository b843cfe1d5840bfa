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

/**
 * Source of records of type T, with queries, storing, deleting, role permissions and listeners.
 * Because it extends DatasetModifiedListener, a dataset can itself be registered to hear
 * modifications of T records.
 */
public interface Dataset<T extends Commitable> extends DatasetModifiedListener<T>
{
    public Class<T> getRecordClass();

    public DatasetQuery<T, Void> getDefaultQuery();

    /**
     * RecordUtils.toRecords treats a null result as an id with no record.
     */
    public T queryById(long id) throws DatasetException;

    public List<T> queryAll() throws DatasetException;

    public List<T> queryPage(int page, int recordsPerPage) throws DatasetException;

    /**
     * IndexedDataset redeclares this as the locally held count, without DatasetException.
     */
    public int getRecordCount() throws DatasetException;

    /**
     * The user id goes with every store and delete, while the permission checks below take a role.
     */
    public void store(T record, UserId userId) throws DatasetException;

    /**
     * Stores several records to this dataset.
     *
     * @param records a not null collection.
     */
    public void store(Collection<T> records, UserId userId) throws DatasetException;

    public void delete(T record, UserId userId) throws DatasetException;

    /**
     * Deletes several records from this dataset.
     *
     * @param records a not null collection.
     */
    public void delete(Collection<T> records, UserId userId) throws DatasetException;

    public void refresh(T record) throws DatasetException;

    public void clear() throws DatasetException;

    /**
     * Creates a new empty record for this dataset.
     *
     * @return not null record
     */
    public T newRecord() throws DatasetException;

    public Abortable reload() throws DatasetException;

    public void close();

    /**
     * Each kind of operation is checked separately per role, so a role may be allowed to query but
     * not to insert, update or delete.
     */
    public boolean hasInsertPermission(Role role);

    public boolean hasUpdatePermission(Role role);

    public boolean hasDeletePermission(Role role);

    public boolean hasQueryPermission(Role role);

    /**
     * Dataset, modified and reload listeners are registered through separate methods. Each must be
     * removed with its own matching remove method.
     */
    public void addDatasetListener(DatasetListener<T> listener);

    public void removeDatasetListener(DatasetListener<T> listener);

    public void addDatasetModifiedListener(DatasetModifiedListener<T> listener);

    public void removeDatasetModifiedListener(DatasetModifiedListener<T> listener);

    public void addDatasetReloadListener(DatasetReloadListener listener);

    public void removeDatasetReloadListener(DatasetReloadListener listener);

    public Collection<DatasetField> getDatasetFields();

    /**
     * Returns the field of this dataset with the given name.
     *
     * @param fieldName a not null string.
     * @return can be null
     */
    public DatasetField getDatasetField(String fieldName);

    /**
     * @return A list with names of the custom fields of this dataset.
     */
    public List<String> getCustomFields();
}
