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
 * The ESL dataset provides an interface to database records in a type safe way.
 */
public interface Dataset<T extends Commitable> extends DatasetModifiedListener<T> {

	/**
	 * Retrieve the type of record returned by this dataset
	 */
	Class<T> getRecordClass();

	/**
	 * Get a default initialized query for this dataset
	 */
	DatasetQuery<T, Void> getDefaultQuery();

	/**
	 * Query a record by its ID
	 */
	T queryById(long recordId) throws DatasetException;

	/**
	 * Query all records from dataset
	 */
	List<T> queryAll() throws DatasetException;

	/**
	 * Query all records from dataset (pageable)
	 */
	List<T> queryPage(int offset, int limit) throws DatasetException;

	/**
	 * Query record count of self
	 */
	int getRecordCount() throws DatasetException;

	/**
	 * Store a record in the database (create or update)
	 */
	void store(T record, UserId operator) throws DatasetException;
	
	/**
	 * Store multiple records in the database
	 * @param records Collection of records to be stored (create and update is possible)
	 */
	void store(Collection<T> records, UserId operator) throws DatasetException;

	/**
	 * Delete a record from database
	 */
	void delete(T record, UserId operator) throws DatasetException;
	
	/**
	 * Delete multiple records from database
	 */
	void delete(Collection<T> record, UserId operator) throws DatasetException;

	/**
	 * Refresh record from database and update state on given record
	 */
	void refresh(T record) throws DatasetException;

	/**
	 * Remove ALL records from the database.
	 */
	void clear() throws DatasetException;

	/**
	 * Create a new record
	 */
	T newRecord() throws DatasetException;

	/**
	 * Reload all records from the database.
	 */
	Abortable reload() throws DatasetException;
	
	/**
	 * Close all resources which are needed to communicate to the database to free them.
	 */
	void close();
	
	/**
	 * Whether the given role may create new records in this dataset.
	 */
	boolean hasInsertPermission(Role role);

	/**
	 * Whether the given role may change existing records in this dataset.
	 */
	boolean hasUpdatePermission(Role role);

	/**
	 * Whether the given role may delete records from this dataset.
	 */
	boolean hasDeletePermission(Role role);

	/**
	 * Whether the given role may read records from this dataset.
	 */
	boolean hasQueryPermission(Role role);

	/**
	 * Add dataset listener, which will receive events when dataset has changed.
	 */
	void addDatasetListener(DatasetListener<T> listener);
	
	/**
	 * Remove dataset listener, which will receive events when dataset has changed.
	 */
	void removeDatasetListener(DatasetListener<T> listener);

	/**
	 * Add dataset listener on the modified / deleted events, which will receive events when dataset has changed.
	 */
	void addDatasetModifiedListener(DatasetModifiedListener<T> listener);
	
	/**
	 * Remove dataset listener on the modified / deleted events, which will receive events when dataset has changed.
	 */
	void removeDatasetModifiedListener(DatasetModifiedListener<T> listener);
	
	/**
	 * Add dataset listener on the reload events, which will receive events when dataset has changed (reloaded all records).
	 */
	void addDatasetReloadListener(DatasetReloadListener listener);

	/**
	 * Remove dataset listener on the reload events, which will receive events when dataset has changed (reloaded all records).
	 */
	void removeDatasetReloadListener(DatasetReloadListener listener);
	
	/**
	 * @return Get a collection of the native dataset fields to decide which fields are persisted native on this dataset
	 */
	Collection<DatasetField> getDatasetFields();

	/**
	 * Looks up a single native field by its property name. It is the single-field counterpart to
	 * getDatasetFields.
	 */
	DatasetField getDatasetField(String property);

	/**
	 * Names of the custom fields, kept apart from the native fields returned by getDatasetFields.
	 */
	List<String> getCustomFields();

	/**
	 * Whether this dataset has a default query of its own, as returned by getDefaultQuery.
	 */
	boolean hasDefaultQuery();
	
}
