/*
 * Exposes a Dataset of Commitable records over HTTP: fetch one record by numeric id, store posted
 * records and delete records by posted ids. Each dataset call runs in a transaction from the
 * TransactionSupplier that commits on success. On failure it rolls back and wraps the error in
 * DatasetException. The XML response is written only after the transaction has finished. Store and
 * delete answer with Commit records derived from the affected records, so three serializers are
 * kept: records, commits and ids.
 */
package at.draverel.esl.server.http;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.RecordUtils;
import at.draverel.esl.persistence.RecordXMLSerializer;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.record.Commit;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.esl.persistence.record.Id;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;
import java.util.Collection;

import org.w3c.dom.Document;

@Route(route = "/service")
public class DatasetWebserviceRequestHandler<T extends Commitable> implements WebserviceRequestHandler {

  static ESLLogger logger = ESLLogger.getLogger(DatasetWebserviceRequestHandler.class);
  private final Dataset<T> dataset;
  /**
   * Built from the dataset's record class and custom fields. It is used both for parsing posted
   * records and for writing fetched ones.
   */
  private final RecordXMLSerializer<T> recordSerializer;
  private final RecordXMLSerializer<Commit> commitSerializer;
  private final RecordXMLSerializer<Id> idSerializer;
  /**
   * Each operation takes a fresh transaction from this supplier.
   */
  private final TransactionSupplier transactionSupplier;

  public DatasetWebserviceRequestHandler(TransactionSupplier transactionSupplier, Dataset<T> dataset) throws InitializationException {
    this.transactionSupplier = transactionSupplier;
    this.dataset = dataset;
    recordSerializer = new RecordXMLSerializer(dataset.getRecordClass(), dataset.getCustomFields());
    commitSerializer = new RecordXMLSerializer(Commit.class);
    idSerializer = new RecordXMLSerializer(Id.class);
  }

  /**
   * The "[0-9]+" pattern limits the key to digits.
   */
  @Route(method = HttpRequestMethod.GET, route = ":type/:key.xml", pattern = "[0-9]+")
  public void getRecordById(WebserviceRequest request, WebserviceResponse response) throws DatasetException, SerializeException {
    // Digits beyond long range, for example a 20-digit key, still throw NumberFormatException
    // here, before any transaction is opened.
    long id = Long.parseLong(request.getUrlBaseName());
    T record = null;
    Transaction<?> transaction = transactionSupplier.newTransaction();
    try {
      record = dataset.queryById(id, transaction);
      transaction.commit();
    } catch (Exception exc) {
      transaction.rollback();
      throw new DatasetException(exc);
    }
    // A missing record gives "not found" with the id in the message. This happens after the lookup
    // transaction has already committed.
    if (record != null) {
      Document document = recordSerializer.toXML(record);
      response.respondDocument(document, request.isGzipEncodingAccepted());
    } else {
      response.respondFileNotFound(String.format("Record with ID %d not found", id));
    }
  }

  @Route(method = HttpRequestMethod.POST, route = ":type/store.xml")
  public void storeRecords(WebserviceRequest request, WebserviceResponse response) throws IllegalStateException, IOException, SerializeException,
      DatasetException {

    // Parsing happens before the transaction opens. Malformed XML therefore fails without a
    // rollback, and the error is not wrapped in DatasetException.
    Collection<T> records = recordSerializer.parseXML(request.getBody().getContent());
    Transaction<?> transaction = transactionSupplier.newTransaction();
    try {
      // The requesting user is passed to the store operation.
      dataset.store(records, request.getUser(), transaction);
      transaction.commit();
    } catch (Exception exc) {
      transaction.rollback();
      throw new DatasetException(exc);
    }
    // Commits are built from the same record objects that were passed to store, read after the
    // commit.
    Collection<Commit> commits = RecordUtils.toCommits(records);
    Document document = commitSerializer.toXML(commits);
    response.respondDocument(document, request.isGzipEncodingAccepted());
  }

  @Route(method = HttpRequestMethod.POST, route = ":type/delete.xml")
  public void deleteRecords(WebserviceRequest request, WebserviceResponse response) throws SerializeException, DatasetException, IllegalStateException,
      IOException {

    // The posted id list is parsed outside the transaction, as in storeRecords.
    Collection<Id> recordIdsToDelete = idSerializer.parseXML(request.getBody().getContent());
    Collection<T> records = null;
    Transaction<?> transaction = transactionSupplier.newTransaction();
    try {
      // Ids are resolved to records in the same transaction as the delete, so the lookup and the
      // delete see the same state.
      records = RecordUtils.toRecords(recordIdsToDelete, dataset, transaction);
      dataset.delete(records, request.getUser(), transaction);
      transaction.commit();
    } catch (Exception exc) {
      transaction.rollback();
      throw new DatasetException(exc);
    }
    Collection<Commit> commits = RecordUtils.toCommits(records);
    Document document = commitSerializer.toXML(commits);
    response.respondDocument(document, request.isGzipEncodingAccepted());
  }

  @Override
  public String getRouteFromPattern(String urlPattern) {
    // Only ":type" is replaced, with the record class's simple name in lower case, for example
    // Customer becomes "customer".
    urlPattern = urlPattern.replace(":type", dataset.getRecordClass().getSimpleName().toLowerCase());
    return urlPattern;
  }

}
