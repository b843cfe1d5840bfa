/*
 * Sends stores and deletes for one record type to the HTTP service as XML POST requests and feeds
 * the server's commit list back into the inherited cache. Each bulk operation first checks the
 * user's role, then runs RecordUtils.setTransmissionIds, serializes the data and posts it
 * asynchronously. The response handler parses Commit elements, applies them to the sent records
 * with RecordUtils.applyCommits and hands those records to recordsModified, which updates the
 * cache and notifies listeners. The single-record variants wrap the record in a singleton
 * collection.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.RecordUtils;
import at.draverel.esl.persistence.RecordXMLSerializer;
import at.draverel.esl.persistence.record.Commit;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.esl.persistence.record.Id;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.ResponseHandler;
import at.draverel.toolkit.http.XMLContentProducerFactory;
import at.draverel.toolkit.xml.SerializeException;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;
import org.w3c.dom.Document;

public class WebserviceFullDataset<T extends Commitable> extends WebserviceDataset<T> {

	/**
	 * Serializes only the ids of the records to delete.
	 */
	private final RecordXMLSerializer<Id> idSerializer = new RecordXMLSerializer<Id>(Id.class);
	/**
	 * Parses the commit list that the server returns for both store and delete.
	 */
	private final RecordXMLSerializer<Commit> commitSerializer = new RecordXMLSerializer<Commit>(Commit.class);
	private final XMLContentProducerFactory contentProducerFactory = XMLContentProducerFactory.newInstance();

	public WebserviceFullDataset(HttpServiceClient httpServiceClient, Class<T> recordClass, Map<Role, DatasetPermissions> datasetPermissions, List<String> customFields) throws InitializationException {
		super(httpServiceClient, recordClass, datasetPermissions, customFields);
	}

	@Override
	public void store(T record, UserId user, Transaction<?> transaction) throws DatasetException {
		// Goes through the collection overload, so the permission check and the request are built
		// in one place.
		store(Collections.singleton(record), user, transaction);
	}

	@Override
	public void delete(T record, UserId user, Transaction<?> transaction) throws DatasetException {
		delete(Collections.singleton(record), user, transaction);
	}

	@Override
	public void store(final Collection<T> records, final UserId user, final Transaction<?> transaction) throws DatasetException {
		// The permission check runs before any record is touched or any request is built.
		checkStorePermission(user.getRole());
		RecordUtils.setTransmissionIds(records);
		HttpPost request = new HttpPost(getStoreUrl());
		try {
			// Serialization errors are wrapped as DatasetException before any request is sent.
			Document document = recordSerializer.toXML(records);
			request.setEntity(new EntityTemplate(contentProducerFactory.createContentProducer(document)));
		} catch (SerializeException exc) {
			throw new DatasetException(exc);
		}

		// The request runs asynchronously; the cache and listeners learn of the outcome only when
		// this handler runs, and the caller gets no Abortable.
		httpServiceClient.executeRequestAsync(request, new ResponseHandler<Void>() {
			public Void handleResponse(HttpResponse response) throws Exception {
				InputStream inputStream = response.getEntity().getContent();
				Collection<Commit> commits = commitSerializer.parseXML(inputStream);
				for (Commit commit : commits) {
					logger.info(commit.toString());
				}
				// Commits are applied to the very record objects that were sent, and those objects
				// then go to recordsModified, which sorts them by commit state.
				RecordUtils.applyCommits(commits, records);
				recordsModified(records, transaction);
				return null;
			}
		});
	}

	@Override
	public void delete(final Collection<T> records, final UserId user, final Transaction<?> transaction) throws DatasetException {
		checkDeletePermission(user.getRole());
		RecordUtils.setTransmissionIds(records);
		HttpPost request = new HttpPost(getDeleteUrl());
		try {
			// Only ids are sent for deletion, not whole records.
			Document document = idSerializer.toXML(RecordUtils.toIds(records));
			request.setEntity(new EntityTemplate(contentProducerFactory.createContentProducer(document)));
		} catch (SerializeException exc) {
			throw new DatasetException(exc);
		}

		httpServiceClient.executeRequestAsync(request, new ResponseHandler<Void>() {
			public Void handleResponse(HttpResponse response) throws Exception {
				Collection<Commit> commits = commitSerializer.parseXML(response.getEntity().getContent());
				RecordUtils.applyCommits(commits, records);
				recordsModified(records, transaction);
				return null;
			}
		});
	}

	private String getStoreUrl() {
		return getServiceUrl() + "/store.xml";
	}

	private String getDeleteUrl() {
		return getServiceUrl() + "/delete.xml";
	}
}
