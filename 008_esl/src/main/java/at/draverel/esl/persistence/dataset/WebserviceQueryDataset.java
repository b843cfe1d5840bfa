/*
 * Exposes a read-only paged view whose pages come from a named service query, while changes
 * committed through another dataset of the same record type flow into its cache. It registers
 * itself as a modified-records listener on that dataset when it is built and removes itself on
 * close. store and delete always throw.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.http.HttpServiceClient;

import java.util.Collection;

public class WebserviceQueryDataset<T extends Commitable> extends WebserviceDataset<T> {

	private final String serviceUrl;
	private final Dataset<T> dataset;

	public WebserviceQueryDataset(HttpServiceClient httpServiceClient, String serviceUrl, Dataset<T> dataset) throws InitializationException {
		super(httpServiceClient, dataset.getRecordClass(), DatasetPermissions.QUERY_PERMISSIONS, null);
		this.dataset = dataset;
		this.serviceUrl = serviceUrl;
		dataset.addDatasetModifiedListener(this);
	}

	@Override
	public void store(Collection<T> records, UserId user, Transaction<?> transaction) throws DatasetException {
		throw new DatasetException("Store not supported on queries");
	}

	@Override
	public void delete(Collection<T> records, UserId user, Transaction<?> transaction) throws DatasetException {
		throw new DatasetException("Delete not supported on queries");
	}

	@Override
	protected String getReloadUrl() {
		// With serviceUrl openorders and the default page size, this gives
		// /service/openorders.xml?page=0; lookups by id still use the record class's own path.
		return "/service/" + serviceUrl + ".xml" + getQueryParameters();
	}

	@Override
	public void close() {
		// Overrides the parent close, so the cached records are kept and only the listener is
		// removed.
		dataset.removeDatasetModifiedListener(this);
	}
}
