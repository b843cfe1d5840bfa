/*
 * Caches records of one type fetched as XML from an HTTP service, one page at a time, and keeps
 * the cache in step with commits reported through recordsModified. reload empties the cache,
 * requests the current page asynchronously, and refills the map, the id order and the page
 * counters from the parsed response. The page selectors change currentPage and then call reload. A
 * record missing from the cache is fetched synchronously by id. Every read and write of the shared
 * state locks on the records map, and notices of modified records are sent outside those
 * synchronized blocks.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.RecordXMLSerializer;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.AbstractDataset;
import at.draverel.esl.persistence.record.CommitState;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.Abortable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.gui.RecordsPerPage;
import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.RequestFailedHandler;
import at.draverel.toolkit.http.ResponseHandler;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public abstract class WebserviceDataset<T extends Commitable> extends AbstractDataset<T> implements PagedDataset<T> {

	static ESLLogger logger = ESLLogger.getLogger(WebserviceDataset.class);

	protected final HttpServiceClient httpServiceClient;
	protected final RecordXMLSerializer<T> recordSerializer;
	/**
	 * Cache keyed by record id; it also serves as the lock for every mutable field below.
	 */
	private final Map<Long, T> records = new HashMap<Long, T>();
	/**
	 * Ids in the order they arrived, which getRecord uses as positions.
	 */
	private final List<Long> recordIds = new ArrayList<Long>();
	private int totalRecords = 0;
	private int totalPages = 0;
	/**
	 * Zero-based page that the next reload requests; clear leaves it untouched, so a reload
	 * fetches the page just selected.
	 */
	private int currentPage = 0;
	private RecordsPerPage recordsPerPage = RecordsPerPage.SYSTEM_DEFAULT;

	public WebserviceDataset(HttpServiceClient httpServiceClient, Class<T> recordClass, Map<Role, DatasetPermissions> datasetPermissions, List<String> customFields) throws InitializationException {
		super(recordClass, datasetPermissions, customFields);
		this.httpServiceClient = httpServiceClient;
		this.recordSerializer = new RecordXMLSerializer<T>(recordClass, customFields);
	}

	@Override
	public T queryById(long id, Transaction<?> transaction) throws DatasetException {
		// On a cache miss, refreshById fetches the record synchronously while the lock is held,
		// and the map is read afterwards.
		synchronized (records) {
			if (!records.containsKey(id)) {
				refreshById(id, transaction);
			}
			return records.get(id);
		}
	}

	@Override
	public T getRecordById(long id) {
		synchronized (records) {
			return records.get(id);
		}
	}

	@Override
	public T getRecord(int index) {
		synchronized (records) {
			// Out-of-range positions give null instead of throwing: with three cached ids, index 3
			// or -1 returns null.
			return index >= 0 && index < recordIds.size() ? records.get(recordIds.get(index)) : null;
		}
	}

	@Override
	public List<T> queryAll(Transaction<?> transaction) {
		synchronized (records) {
			// Returns a copy in the map's iteration order rather than arrival order; use getRecord
			// for page order.
			return new ArrayList<T>(records.values());
		}
	}

	@Override
	public int getRecordCount(Transaction<?> transaction) {
		synchronized (records) {
			return records.size();
		}
	}

	@Override
	public int size() {
		synchronized (records) {
			return records.size();
		}
	}

	public int getTotalPages() {
		synchronized (records) {
			return totalPages;
		}
	}

	public int getTotalRecords() {
		synchronized (records) {
			return totalRecords;
		}
	}

	@Override
	public void refresh(T record, Transaction<?> transaction) throws DatasetException {
		refreshById(record.getId(), transaction);
	}

	@Override
	public Abortable reload(final Transaction<?> transaction) throws DatasetException {
		// Clearing first means listeners see an empty dataset until the response arrives, and it
		// stays empty if the request fails or is aborted.
		clear(transaction);
		HttpGet request = new HttpGet(getReloadUrl());

		final Abortable abortable = httpServiceClient.executeRequestAsync(request, new ResponseHandler<Void>() {
			public Void handleResponse(HttpResponse response) throws Exception {
				InputStream inputStream = response.getEntity().getContent();
				QueryResult<T> queryResult = recordSerializer.parsePagedXML(inputStream);
				List<T> receivedRecords = queryResult.getRecords();
				// The page counters are taken from the server's answer rather than from the
				// request that was sent.
				synchronized (records) {
					for (T record : receivedRecords) {
						records.put(record.getId(), record);
						recordIds.add(record.getId());
					}
					totalPages = queryResult.getTotalPages();
					totalRecords = queryResult.getTotalRecords();
					currentPage = queryResult.getPage();
				}
				notifyRecordsModified(receivedRecords, transaction);
				notifyReloadFinished();
				return null;
			}
		}, new RequestFailedHandler() {
			public void requestFailed() {
				// An empty modification notice lets listeners redraw the dataset that clear has
				// already emptied.
				notifyRecordsModified(new ArrayList<T>(0), transaction);
				notifyReloadFailed();
			}

			public void requestAborted() {
				notifyRecordsModified(new ArrayList<T>(0), transaction);
				notifyReloadAborted();
			}
		});

		// Listeners receive the same Abortable the caller gets, so either of them can cancel the
		// running request.
		notifyReloadInitialized(abortable);
		return abortable;
	}

	/**
	 * Resets the cache and the totals but keeps currentPage and recordsPerPage, which getReloadUrl
	 * needs to ask for the right page.
	 */
	public void clear(Transaction<?> transaction) {
		synchronized (records) {
			records.clear();
			recordIds.clear();
			totalRecords = 0;
			totalPages = 0;
		}
	}

	@Override
	public void close() {
		// Unlike clear, this leaves totalRecords and totalPages as they were.
		synchronized (records) {
			records.clear();
			recordIds.clear();
		}
	}

	@Override
	public void recordsModified(Collection<T> modifiedRecords, Transaction<?> transaction) {
		synchronized (records) {
			for (T record : modifiedRecords) {
				CommitState commitState = record.getCommitState();
				// Records without a commit state or id are skipped here but are still passed on to
				// listeners below.
				if (commitState != null && record.getId() != null) {
					if (commitState.isInserted()) {
						records.put(record.getId(), record);
						// Inserted ids are appended at the end of the positional order.
						recordIds.add(record.getId());
					} else if (commitState.isUpdated()) {
						records.put(record.getId(), record);
					} else if (commitState.isDeleted()) {
						records.remove(record.getId());
						// getId yields a Long, so this calls List.remove(Object) and removes by
						// value, not by position.
						recordIds.remove(record.getId());
					}
				}
			}
		}
		notifyRecordsModified(modifiedRecords, transaction);
	}

	private void refreshById(Long id, final Transaction<?> transaction) throws DatasetException {
		// Runs synchronously; a WebserviceException from the client is rethrown as
		// DatasetException.
		try {
			HttpGet request = new HttpGet(getQueryByIdUrl(id));
			httpServiceClient.executeRequest(request, new ResponseHandler<Void>() {
				public Void handleResponse(HttpResponse response) throws Exception {
					InputStream inputStream = response.getEntity().getContent();
					Collection<T> receivedRecords = recordSerializer.parseXML(inputStream);
					// A by-id query must yield exactly one record; any other count raises
					// DatasetException inside the handler.
					if (receivedRecords.size() != 1) {
						throw new DatasetException("Unexpected result size for single row query");
					} else {
						T record = new ArrayList<T>(receivedRecords).get(0);
						synchronized (records) {
							// A record that is already cached keeps its position; only a new id is
							// appended to the order.
							if (!records.containsKey(record.getId())) {
								recordIds.add(record.getId());
							}
							records.put(record.getId(), record);
						}
						notifyRecordsModified(receivedRecords, transaction);
						return null;
					}
				}
			});
		} catch (WebserviceException exc) {
			throw new DatasetException(exc);
		}
	}

	protected String getReloadUrl() {
		// For a record class named Customer on page 2 with the system default page size, this
		// gives /service/customer/index.xml?page=2.
		return getServiceUrl() + "/index.xml" + getQueryParameters();
	}

	protected String getQueryByIdUrl(long id) {
		// With id 42 and a record class named Customer, this gives /service/customer/42.xml.
		return String.format(getServiceUrl() + "/%d.xml", id);
	}

	protected String getServiceUrl() {
		return "/service/" + getRecordClass().getSimpleName().toLowerCase();
	}

	protected String getQueryParameters() {
		// The all-records setting sends no parameters at all. A custom size also sends the page
		// size, so page 1 with a getRecordCount of 50 gives ?page=1&recordsPerPage=50.
		if (recordsPerPage == RecordsPerPage.ALL_RECORDS) {
			return "";
		} else if (recordsPerPage == RecordsPerPage.SYSTEM_DEFAULT) {
			return "?page=" + currentPage;
		} else {
			return "?page=" + currentPage + "&recordsPerPage=" + recordsPerPage.getRecordCount();
		}
	}

	@Override
	public int getPageCount() {
		synchronized (records) {
			return totalPages;
		}
	}

	@Override
	public int getCurrentPage() {
		synchronized (records) {
			return currentPage;
		}
	}

	@Override
	public void selectNextPage(Transaction<?> transaction) throws DatasetException {
		synchronized (records) {
			// Pages are zero-based, so the last page is totalPages - 1; on that page nothing
			// happens and no reload starts.
			if (currentPage < totalPages - 1) {
				currentPage++;
				reload(transaction);
			}
		}
	}

	@Override
	public void selectPreviousPage(Transaction<?> transaction) throws DatasetException {
		synchronized (records) {
			if (currentPage > 0) {
				currentPage--;
				reload(transaction);
			}
		}
	}

	@Override
	public void selectFirstPage(Transaction<?> transaction) throws DatasetException {
		synchronized (records) {
			if (currentPage != 0) {
				currentPage = 0;
				reload(transaction);
			}
		}
	}

	@Override
	public void selectLastPage(Transaction<?> transaction) throws DatasetException {
		synchronized (records) {
			// With no known pages (totalPages 0) nothing happens, since totalPages - 1 would be
			// -1.
			if (totalPages > 0 && currentPage != totalPages - 1) {
				currentPage = totalPages - 1;
				reload(transaction);
			}
		}
	}

	@Override
	public void selectPage(int pageIndex, Transaction<?> transaction) throws DatasetException {
		synchronized (records) {
			// Any index outside 0 to totalPages - 1 throws, so every index throws while totalPages
			// is 0. Selecting the current page does not reload.
			if (pageIndex >= 0 && pageIndex <= totalPages - 1) {
				if (currentPage != pageIndex) {
					currentPage = pageIndex;
					reload(transaction);
				}
			} else {
				throw new IllegalArgumentException("Illegal page index " + pageIndex);
			}
		}
	}

	@Override
	public RecordsPerPage getRecordsPerPage() {
		synchronized (records) {
			return recordsPerPage;
		}
	}

	@Override
	public void setRecordsPerPage(RecordsPerPage recordsPerPage, Transaction<?> transaction) throws DatasetException {
		synchronized (records) {
			if (this.recordsPerPage != recordsPerPage) {
				this.recordsPerPage = recordsPerPage;
				// A new page size shifts the page boundaries, so the selection goes back to the
				// first page before reloading.
				this.currentPage = 0;
				reload(transaction);
			}
		}
	}
}
