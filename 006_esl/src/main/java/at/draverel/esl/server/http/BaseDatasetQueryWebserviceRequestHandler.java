/*
 * Serves a DatasetQuery over HTTP as XML, either as a record list or as a count. Each request
 * opens its own Hibernate-backed transaction and asks the subclass for a QueryRestriction through
 * getQueryRestriction. It then runs the query, writes the serialized document to the response and
 * commits. Any exception rolls the transaction back and is rethrown unchanged. Subclasses build
 * their restriction with the getPage and getRecordsPerPage helpers, and getRouteFromPattern fills
 * the route placeholders from the query.
 */
package at.draverel.esl.server.http;

import at.draverel.esl.persistence.RecordXMLSerializer;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import org.hibernate.SessionFactory;
import org.w3c.dom.Document;

public abstract class BaseDatasetQueryWebserviceRequestHandler<T, S> implements WebserviceRequestHandler {

  static ESLLogger logger = ESLLogger.getLogger(DatasetQueryWebserviceRequestHandler.class);
  private final DatasetQuery<T, S> query;
  private SessionFactory sessionFactory;
  /**
   * Built once from the query's record class, single-record flag and custom fields. It is shared
   * by both endpoints.
   */
  protected final RecordXMLSerializer<T> recordSerializer;

  public BaseDatasetQueryWebserviceRequestHandler(DatasetQuery<T, S> query, SessionFactory sessionFactory) throws InitializationException {
    this.query = query;
    this.sessionFactory = sessionFactory;
    recordSerializer = new RecordXMLSerializer(query.getRecordClass(), query.isSingleRecordExpected(), query.getCustomFields());
  }

  @Route(method = HttpRequestMethod.GET, route = ":query.xml")
  public void queryRecords(WebserviceRequest request, WebserviceResponse response) throws Exception {
    // Record listing uses a read-uncommitted transaction, while queryCount opens one with
    // newTransactionFromSessionFactory.
    Transaction<?> transaction = ORMDataset.newReadUncommittedTransactionFromSessionFactory(sessionFactory);
    try {
      QueryRestriction<S> queryRestriction = getQueryRestriction(request);
      QueryResult<T> result = query.getResult(queryRestriction, transaction);
      // A single-record query matching several rows fails with a SerializeException, which the
      // catch below turns into a rollback.
      if (query.isSingleRecordExpected() && result.getTotalRecords() > 1) {
        throw new SerializeException("Expected single record but query returned %d records", result.getTotalRecords());
      }
      // A single-record query matching nothing answers "not found". The transaction is still
      // committed afterwards.
      if (query.isSingleRecordExpected() && result.getTotalRecords() == 0) {
        response.respondFileNotFound("Record not found");
      } else {
        Document document = recordSerializer.toXML(result);
        response.respondDocument(document, request.isGzipEncodingAccepted());
      }
      // The commit happens only after the response has been written.
      transaction.commit();
    } catch (Exception exc) {
      transaction.rollback();
      throw exc;
    }
  }

  @Route(method = HttpRequestMethod.GET, route = ":query/count.xml")
  public void queryCount(WebserviceRequest request, WebserviceResponse response) throws Exception {
    Transaction<?> transaction = ORMDataset.newTransactionFromSessionFactory(sessionFactory);
    try {
      QueryRestriction<S> queryRestriction = getQueryRestriction(request);
      int count = query.getCount(queryRestriction, transaction);
      // The count is serialized with the same record serializer as the listing.
      Document document = recordSerializer.toXML(count);
      response.respondDocument(document, request.isGzipEncodingAccepted());
      transaction.commit();
    } catch (Exception exc) {
      transaction.rollback();
      throw exc;
    }
  }

  @Override
  public String getRouteFromPattern(String urlPattern) {
    // Example: if query.getUrl() returns "orders", then ":query/count.xml" becomes
    // "orders/count.xml". A record class named Customer turns ":type" into "customer".
    urlPattern = urlPattern.replace(":query", query.getUrl());
    urlPattern = urlPattern.replace(":type", query.getRecordClass().getSimpleName().toLowerCase());
    return urlPattern;
  }

  /**
   * It is called inside each endpoint's try block, so a failure here also rolls the transaction
   * back.
   */
  protected abstract QueryRestriction<S> getQueryRestriction(WebserviceRequest request) throws SerializeException;

  /**
   * Returns null when "page" is absent. A non-numeric value such as "abc" throws
   * NumberFormatException.
   */
  protected Integer getPage(WebserviceRequest request) throws NumberFormatException {
    String page = request.getRequestParameters().get("page");
    return page != null ? Integer.parseInt(page) : null;
  }

  /**
   * Same rules as getPage, for the "recordsPerPage" parameter.
   */
  protected Integer getRecordsPerPage(WebserviceRequest request) throws NumberFormatException {
    String recordsPerPage = request.getRequestParameters().get("recordsPerPage");
    return recordsPerPage != null ? Integer.parseInt(recordsPerPage) : null;
  }

}
