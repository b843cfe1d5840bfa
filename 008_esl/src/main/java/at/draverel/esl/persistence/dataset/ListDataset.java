/*
 * Keeps records of one type in an in-memory list that grows only through store and is emptied by
 * close. Stored records are appended in call order, and listeners are notified after each append.
 * Reading works by position or through a read-only view, while lookups by id and deletion raise
 * errors.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.AbstractDataset;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.Abortable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.UserId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Simple in-memory dataset backed by a list; only supports storing and querying.
 */
public class ListDataset<T extends Commitable> extends AbstractDataset<T> implements IndexedDataset<T> {

	/**
	 * Holds records in store order; duplicates are kept because store appends without checking.
	 */
	private final List<T> records = new ArrayList<T>(0);

	public ListDataset(Class<T> recordClass) throws InitializationException {
		super(recordClass, DatasetPermissions.QUERY_PERMISSIONS);
	}

	public T queryById(long id, Transaction<?> transaction) throws DatasetException {
		throw new DatasetException("Query by ID not implemented");
	}

	@Override
	public T getRecordById(long id) {
		throw new RuntimeException("Fetch by ID not implemented");
	}

	@Override
	public List<T> queryAll(Transaction<?> transaction) throws DatasetException {
		// The wrapper is a live read-only view, so records stored later also appear in a list
		// already handed out.
		return Collections.unmodifiableList(records);
	}

	@Override
	public void store(Collection<T> records, UserId user, Transaction<?> transaction) throws DatasetException {
		// The parameter shadows the field, so the field has to be named as this.records.
		this.records.addAll(records);
		notifyRecordsModified(records, transaction);
	}

	@Override
	public void delete(Collection<T> records, UserId user, Transaction<?> transaction) throws DatasetException {
		throw new DatasetException("Delete not implemented");
	}

	@Override
	public Abortable reload(Transaction<?> transaction) throws DatasetException {
		return Abortable.DO_NOTHING;
	}

	@Override
	public void close() {
		records.clear();
	}

	public T getRecord(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
		return records.get(index);
	}

	public int getRecordCount(Transaction<?> transaction) {
		return records.size();
	}

	@Override
	public int size() {
		return records.size();
	}

}
